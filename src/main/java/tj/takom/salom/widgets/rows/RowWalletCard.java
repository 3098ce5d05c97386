/*
 * Builds a clickable, focusable card with an image that fills it and a caption strip along the
 * bottom edge holding a white title and subtitle. It is a FrameLayout, so the caption, which is
 * added after the image, is drawn on top of it. initViews, called by every constructor, therefore
 * creates the image first.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ViewUtils;

public class RowWalletCard extends FrameLayout {

    public ImageView icon;
    public TextView title;
    public TextView subtitle;

    public RowWalletCard(Context context) {
        super(context);
        initViews(context);
    }

    public RowWalletCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowWalletCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        int padding = AppController.scaleCeil(5);
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        // The image matches the card's size inside the card's padding; callers set the picture
        // through the icon field.
        addView(icon = new ImageView(context), ViewUtils.createMatchParentParams());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The caption background comes from the gal_black_trans colour resource and sits behind
        // the white text.
        content.setBackgroundColor(getResources().getColor(R.color.gal_black_trans));
        content.setPadding(padding, padding, padding, padding);
        // Bottom gravity pins the caption strip to the lower edge of the card, whatever the
        // image's height.
        addView(content, ViewUtils.createFrameParamsGravity(Gravity.BOTTOM));

        content.addView(title = new TextView(context), ViewUtils.createWrapHeightLinear());
        // 0xFFFFFFFF is opaque white in ARGB and is fixed rather than taken from ThemeManager, so
        // the caption keeps the same colour under any theme.
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(ViewUtils.getRobotoTypeface());
        content.addView(subtitle = new TextView(context), ViewUtils.createWrapHeightLinear());
        subtitle.setTextColor(0xFFFFFFFF);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitle.setTypeface(ViewUtils.getRobotoTypeface());
    }
}
