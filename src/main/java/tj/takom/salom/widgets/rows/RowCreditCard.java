/*
 * A rounded, elevated card row for a payment card: a leading card icon, a title and subtitle
 * stacked in the middle, and a trailing brand icon. Each constructor runs buildLayout. It nests a
 * theme-colored container inside the CardView and, inside that, a padded horizontal row that
 * carries the touch-feedback background. Once buildLayout finishes, each child view can be reached
 * under two field names: cardIcon, title, subtitle and brandIcon, and the aliases iconView,
 * titleView, subtitleView and trailingView, which point to the same objects.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

import static tj.takom.salom.app.AppController.scaleCeil;
import static unnamed.ViewUtils.getRobotoTypeface;
import static unnamed.ViewUtils.getSelectableItemBackground;

public class RowCreditCard extends CardView {
    public ImageView cardIcon;
    public ImageView brandIcon;
    public TextView title;
    public TextView subtitle;
    /** The same views under the names the wallet screens use. */
    public ImageView iconView, trailingView;
    public TextView titleView, subtitleView;

    public RowCreditCard(Context context) {
        super(context);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        int padding = scaleCeil(5);
        setRadius(scaleCeil(8));
        setCardElevation(scaleCeil(4));
        ThemeManager theme = ThemeManager.getInstance();

        LinearLayout container = new LinearLayout(context);
        addView(container, ViewUtils.createWrapHeightLinear());
        // The container's theme color fills the card behind viewCard, and viewCard's selectable
        // background draws over it.
        container.setBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout viewCard = new LinearLayout(context);
        viewCard.setOrientation(LinearLayout.HORIZONTAL);
        viewCard.setGravity(Gravity.CENTER_VERTICAL);
        viewCard.setPadding(padding, scaleCeil(10), padding, scaleCeil(10));
        container.addView(viewCard, ViewUtils.createWrapHeightLinear());
        viewCard.setBackgroundResource(getSelectableItemBackground(context));
        // Click and focus are set on the card itself, not on viewCard, so click listeners attach
        // to the CardView.
        setClickable(true);
        setFocusable(true);

        // Add card icon
        cardIcon = new ImageView(context);
        LinearLayout.LayoutParams cardIconParams = ViewUtils.createLinearParams(40, 40);
        // The left margin equals padding, so the icon sits two padding units from the card edge
        // (viewCard's padding plus this margin), with 10 scaled units between it and the text.
        cardIconParams.setMargins(padding, 0, scaleCeil(10), 0);
        viewCard.addView(cardIcon, cardIconParams);

        // Add title and subtitle layout
        LinearLayout titleLayout = new LinearLayout(context);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; zero width with weight 1 makes the text
        // column fill the space between the two icons.
        viewCard.addView(titleLayout, ViewUtils.createLinearParamsWeight(0, -2, 1f));
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        // Add title
        title = new TextView(context);
        titleLayout.addView(title, ViewUtils.createWrapHeightLinear());
        title.setTextColor(theme.getColor("key_rowTextBlack"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(getRobotoTypeface(), Typeface.BOLD);

        // Add subtitle
        subtitle = new TextView(context);
        titleLayout.addView(subtitle, ViewUtils.createWrapHeightLinear());
        subtitle.setTextColor(theme.getColor("key_rowTextBlack"));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitle.setTypeface(getRobotoTypeface());

        // Add brand icon
        brandIcon = new ImageView(context);
        LinearLayout.LayoutParams brandIconParams = ViewUtils.createLinearParams(25, 25);
        brandIconParams.setMargins(scaleCeil(10), 0, padding, 0);
        viewCard.addView(brandIcon, brandIconParams);

        // The aliases are assigned last, after the views exist. They stay null until this line
        // runs, and reassigning one name later does not update its partner.
        iconView = cardIcon; trailingView = brandIcon; titleView = title; subtitleView = subtitle;
    }

    public RowCreditCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowCreditCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }
}
