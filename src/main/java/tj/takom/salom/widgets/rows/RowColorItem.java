/*
 * A card meant to hold a color swatch. It sets small margins and elevation, measures itself square
 * from its width, and turns any setBackgroundColor call into a rounded-rectangle drawable.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import static tj.takom.salom.app.AppController.scaleCeil;
import static unnamed.ViewUtils.createRoundedRectDrawable;

public class RowColorItem extends CardView {


    public RowColorItem(@NonNull Context context) {
        super(context);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(scaleCeil(5), scaleCeil(5), scaleCeil(5), scaleCeil(5));
        setCardElevation(scaleCeil(1f));
        // These params are only defaults; a parent that adds the view with its own params replaces
        // them.
        setLayoutParams(params);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both axes, so the card is as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Each call builds a new rounded rectangle with corner radius scaleCeil(10) in place of a
        // flat fill.
        super.setBackground(createRoundedRectDrawable(color, scaleCeil(10)));
    }

    public RowColorItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowColorItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }
}
