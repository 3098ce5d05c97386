/*
 * A selectable background thumbnail: an image scaled to full width inside a margined frame, with a
 * round check mark centred over it that starts hidden. A LayoutTransition on the frame animates
 * the check mark appearing and disappearing when callers change its visibility.
 */
package tj.takom.salom.widgets.rows;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ViewUtils;

public class RowBackgroundItem extends FrameLayout {

    public ImageView imageView;
    public ImageView checkView;

    public RowBackgroundItem(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Declared final, so a subclass cannot override this method, which the constructor calls.
     */
    public final void initViews(Context context) {
        setBackgroundColor(AppController.getColorRes(R.color.black_transparent));
        setLayoutTransition(new LayoutTransition());
        int padding = AppController.scaleCeil(5);

        FrameLayout.LayoutParams params = ViewUtils.createMatchWidthParams();
        params.setMargins(padding, padding, padding, padding);
        setLayoutParams(params);

        // A wrap-content height with adjustViewBounds lets the image's height follow its aspect
        // ratio at full width.
        addView(imageView = new ImageView(context), -1, -2);
        imageView.setAdjustViewBounds(true);

        // The 32-unit check is centred over the image; it is added second, so it draws on top.
        addView(checkView = new ImageView(context),
                new FrameLayout.LayoutParams(AppController.scaleCeil(32), AppController.scaleCeil(32), Gravity.CENTER));
        checkView.setPadding(padding, 0, padding, 0);
        checkView.setVisibility(GONE);
        checkView.setBackground(ViewUtils.createOvalDrawable(getResources().getColor(R.color.black_transparent)));
        checkView.setImageResource(R.drawable.ic_check);
    }

}
