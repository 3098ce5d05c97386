/*
 * A 48-unit tab label: an all-caps bold title and a count pill laid out side by side, centred in a
 * horizontal row that fills the tab. The title colour comes from a colour state list built from
 * the default and selected badge colours, so it changes with the view's state. The count starts
 * GONE, and callers set its text and visibility.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowBadgeTab extends RelativeLayout {

	public TextView titleView;
	public TextView countView;


	public RowBadgeTab(Context context) {
		super(context);
		initViews(context);
	}

	public RowBadgeTab(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RowBadgeTab(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}


	public void initViews(Context context) {
		setLayoutParams(new RelativeLayout.LayoutParams(-1, AppController.scaleCeil(48)));
		Typeface mTypeface = ViewUtils.getRobotoTypeface();
		ThemeManager manager = ThemeManager.getInstance();

        LinearLayout contentLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        // CENTER_VERTICAL has no visible effect here because the row already matches the parent's
        // height; centring comes from the row's own CENTER gravity.
        params.addRule(CENTER_VERTICAL);
        addView(contentLayout, params);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);

        titleView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.gravity = Gravity.CENTER;
        contentLayout.addView(titleView, textParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setAllCaps(true);
        titleView.setTypeface(mTypeface, Typeface.BOLD);
        // Judging by the colour key names, the first colour is the default and the second is for
        // the selected tab; which state each one maps to depends on createColorStateList.
        titleView.setTextColor(ViewUtils.createColorStateList(manager.getColor("key_badgeDefault"), manager.getColor("key_badgeSelect")));
        titleView.setVisibility(View.VISIBLE);
        // Sizes given with COMPLEX_UNIT_PX take the dimension resource's pixel value as it is,
        // without further sp scaling.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppController.getDimensionPixelSizeRes(R.dimen.large_text));

        countView = new TextView(context);
        // The 20-unit height and minimum width keep short counts circular; the 4-unit side margins
        // separate the pill from the title.
        LinearLayout.LayoutParams counterParams = new LinearLayout.LayoutParams(-2, AppController.scaleCeil(20));
        counterParams.gravity = Gravity.CENTER;
        counterParams.setMargins(AppController.scaleCeil(4), 0, AppController.scaleCeil(4), 0);
        contentLayout.addView(countView, counterParams);
        countView.setGravity(Gravity.CENTER);
        countView.setMinimumWidth(AppController.scaleCeil(20));
        countView.setTypeface(mTypeface);
        countView.setTextColor(manager.getColor("key_tabCounterText"));
        countView.setVisibility(View.GONE);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppController.getDimensionPixelSizeRes(R.dimen.medium_text));
        countView.setBackground(ViewUtils.createOvalDrawable(manager.getColor("key_tabCounter")));
    }

}
