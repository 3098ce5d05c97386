/*
 * Builds a flat card describing a plan: a bold title, a grey subtitle, and a footer with a wallet
 * icon, an upper-cased price label and the price value. The card itself only supplies the
 * background and elevation. An inner vertical container holds the content, shows the ripple and
 * takes click listeners through the overridden setOnClickListener. After a constructor has run
 * initViews, callers write the title, subtitle and price into the public text views.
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

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowPlan extends CardView {


    public TextView titleView, subtitleView, priceView;
    public LinearLayout container;
    public LinearLayout footerRow;

    public RowPlan(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {

        int pad5 = AppController.scaleCeil(5);
        int pad10 = AppController.scaleCeil(10);
        ThemeManager themeManager = ThemeManager.getInstance();

        // These params give a 10-unit top margin and a 5-unit bottom margin; a parent that adds
        // the card with other params replaces them.
        LayoutParams params = new LayoutParams(-1, -2);
        params.setMargins(0,pad10, 0, pad5);
        setLayoutParams(params);
        setCardBackgroundColor(themeManager.getColor("key_blockView"));
        setCardElevation(AppController.scaleCeil(1));
        // Radius 0 gives square corners, leaving the 1-unit elevation as what sets the card apart
        // from its background.
        setRadius(0);

        container = new LinearLayout(context);
        addView(container, ViewUtils.createWrapHeightParams());
        container.setPadding(pad10, pad5, pad10, pad5);
        container.setOrientation(LinearLayout.VERTICAL);
        // The ripple goes on the container, which is also the view that receives clicks, so the
        // press highlight covers the whole content area.
        container.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        titleView = new TextView(context);
        container.addView(titleView, ViewUtils.createWrapHeightLinear());
        titleView.setPadding(0, pad5, 0, pad5);
        titleView.setTextColor(themeManager.getColor("key_tamosColor"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);

        subtitleView = new TextView(context);
        container.addView(subtitleView, ViewUtils.createWrapHeightLinear());
        subtitleView.setPadding(0, pad5, 0, pad5);
        subtitleView.setTextColor(themeManager.getColor("key_greyColor"));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subtitleView.setTypeface(ViewUtils.getRobotoTypeface());

        footerRow = new LinearLayout(context);
        container.addView(footerRow, ViewUtils.createWrapHeightParams());
        footerRow.setPadding(0, 0, 0, pad5);
        // END gravity pushes the icon, label and price to the trailing edge when the footer is
        // wider than they are.
        footerRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        footerRow.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        imageView.setColorFilter(themeManager.getColor("key_tamosColor"));
        imageView.setImageResource(R.drawable.ic_wallet);
        footerRow.addView(imageView, ViewUtils.createLinearParams(22,22));

        TextView textView = new TextView(context);
        footerRow.addView(textView,ViewUtils.createWrapContentLinearParams());
        textView.setTextColor(themeManager.getColor("key_tamosColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTypeface(ViewUtils.getRobotoTypeface());
        // Shows the label in upper case whatever the case of the string resource.
        textView.setAllCaps(true);
        textView.setPadding(AppController.scaleCeil(7) ,0 , 0 ,0);
        // The label text is fixed here; only priceView beside it is left for callers to fill.
        textView.setText(R.string.price);
        
        priceView = new TextView(context);
        footerRow.addView(priceView, ViewUtils.createWrapContentLinearParams());
        priceView.setPadding(pad5 ,0 , 0 ,0);
        priceView.setTextColor(themeManager.getColor("key_tamosColor"));
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        priceView.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        
        
    }

    /**
     * Sends the listener to the container rather than the card, so clicks fire where the ripple is
     * drawn. This relies on initViews having set container, which every constructor does before
     * returning.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        container.setOnClickListener(l);
    }

    public RowPlan(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowPlan(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

}
