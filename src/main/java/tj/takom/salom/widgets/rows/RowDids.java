/*
 * A flat, full-width card row with a text label and a right-arrow icon, used as a tappable list
 * entry. Each constructor runs buildLayout. It sets the card's margins, themed background and
 * elevation, then builds an inner horizontal container that is clickable and draws the touch
 * feedback. setOnClickListener is redirected to that container, so a listener set on the row fires
 * on taps in the area that shows the ripple.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import tj.takom.salom.R;

import unnamed.ThemeManager;

import static tj.takom.salom.app.AppController.getDimensionPixelSizeRes;
import static tj.takom.salom.app.AppController.scaleCeil;
import static unnamed.ViewUtils.getRobotoTypeface;
import static unnamed.ViewUtils.getSelectableItemBackground;

public class RowDids extends CardView {
    public TextView label;
    public LinearLayout container;

    public RowDids(Context context) {
        super(context);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        ThemeManager theme = ThemeManager.getInstance();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Only vertical margins of scaleCeil(3) are set, so stacked rows are spaced apart while
        // still spanning the parent's width.
        params.setMargins(0, scaleCeil(3), 0, scaleCeil(3));
        setLayoutParams(params);
        setCardBackgroundColor(theme.getColor("key_blockView"));
        setCardElevation(scaleCeil(1));
        setRadius(0);

        container = new LinearLayout(context);
        addView(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundResource(getSelectableItemBackground(context));
        // The container, not the card, takes the clicks, which is why setOnClickListener forwards
        // to it.
        container.setClickable(true);
        container.setFocusable(true);

        label = new TextView(context);
        container.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        // This padding comes from a dimension resource rather than scaleCeil, so it follows that
        // resource's per-configuration values.
        int padding13dp = getDimensionPixelSizeRes(R.dimen.text_padding);
        label.setPadding(padding13dp, padding13dp, padding13dp, padding13dp);
        label.setTextColor(theme.getColor("key_textContenColor"));
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; an SP unit here
        // would scale the size a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.profile_text_size));
        label.setTypeface(getRobotoTypeface());

        ImageView arrowIcon = new ImageView(context);
        int size16dp = scaleCeil(20);
        FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(size16dp, size16dp);
        arrowParams.gravity = Gravity.CENTER_VERTICAL;
        arrowParams.setMargins(0, 0, scaleCeil(5), 0);
        container.addView(arrowIcon, arrowParams);
        arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        // SRC_IN keeps only the arrow's shape and colors it with the "key_tamosColor" theme entry.
        arrowIcon.setColorFilter(theme.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The CardView itself never receives the listener, so calling performClick on the row view
        // does not invoke it; only the container does.
        container.setOnClickListener(l);
    }

    public RowDids(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowDids(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }
}
