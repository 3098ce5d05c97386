/*
 * A clickable row with a 50-unit icon on the left and a vertical column holding a title and a
 * single-line subtitle. initViews, run by every constructor, builds the views first and applies
 * the theme colours and the shared Roboto typeface at the end. Callers then set the icon and texts
 * through the public fields.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowAddressItem extends LinearLayout {


	public ImageView iconView;
	public TextView titleView;
	public TextView subtitleView;


	public RowAddressItem(Context context) {
		super(context);
		initViews(context);
	}


	public RowAddressItem(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}


	public RowAddressItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}


	public void initViews(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

		Typeface mTypeface = ViewUtils.getRobotoTypeface();

		iconView = new ImageView(context);
		// The icon box is a fixed 50x50 square; the horizontal padding of 10 shrinks the drawable
		// inside it without changing the row height.
		addView(iconView, new LinearLayout.LayoutParams(AppController.scaleCeil(50), AppController.scaleCeil(50)));
		iconView.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), 0);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The text column is MATCH_PARENT wide and wraps its height, so the row's height follows
        // the texts when they are taller than the icon.
        addView(layout, -1, -2);

        titleView = new TextView(context);
        layout.addView(titleView, -2, -2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        subtitleView = new TextView(context);
        layout.addView(subtitleView, -2, -2);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        subtitleView.setSingleLine(true);

		// SRC_IN recolours every opaque pixel of whatever icon is set later to the grey theme
		// colour, keeping only its shape.
		iconView.setColorFilter(ThemeManager.getInstance().getColor("key_greyColor"), PorterDuff.Mode.SRC_IN);
		titleView.setTextColor(ThemeManager.getInstance().getColor("key_rowTextBlack"));
		subtitleView.setTextColor(AppController.getColorRes(R.color.color_text_secondary));

		titleView.setTypeface(mTypeface);
		subtitleView.setTypeface(mTypeface);
	}


}
