/*
 * A clickable bottom-sheet option row: a padded 45-unit icon, a title that fills the remaining
 * width, and a trailing check mark that starts hidden. Whether the icon is tinted in the accent
 * colour is fixed once, when initViews runs in the constructor. Callers set the icon and title,
 * and show checkView to mark the chosen option.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowBottomSheetItem extends LinearLayout {

	public ImageView iconView;
	public ImageView checkView;
	public TextView titleView;

	/**
	 * Only read during initViews; changing it afterwards does not add or remove the tint on the
	 * icon.
	 */
	public boolean tinted = true;

	public RowBottomSheetItem(Context context) {
		super(context);
		initViews(context);
	}


	/**
	 * tinted has to be assigned before initViews, because initViews reads it to decide on the
	 * colour filter; with false, the icon keeps its own colours.
	 */
	public RowBottomSheetItem(Context context, boolean tintedIconView) {
		super(context);
		this.tinted = tintedIconView;
		initViews(context);
	}


	public void initViews(Context context) {
		setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		setPadding(AppController.scaleCeil(10), AppController.scaleCeil(5), AppController.scaleCeil(10), AppController.scaleCeil(5));
		setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
		ThemeManager mManager = ThemeManager.getInstance();


		iconView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppController.scaleCeil(45), AppController.scaleCeil(45));
        params.setMargins(0, 0, AppController.scaleCeil(5), 0);
		addView(iconView, params);
		int padding = AppController.getDimensionPixelSizeRes(R.dimen.spacing_middle);
		iconView.setPadding(padding, padding, padding, padding);
        // CENTER_CROP fills the square inside the padding, cropping drawables that are not square.
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (tinted) {
			iconView.setColorFilter(mManager.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);
		}


		titleView = new TextView(context);
		addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(mManager.getColor("key_rowTextBlack"));
		titleView.setTypeface(ViewUtils.getRobotoTypeface());
		// The 35 dp minimum height keeps single-line titles at a consistent tap height, whatever
		// the text size.
		titleView.setMinHeight((int) ViewUtils.dpToPx(35, context));
		titleView.setGravity(Gravity.CENTER_VERTICAL);


		checkView = new ImageView(context);
		// The check mark always uses the accent tint, whatever the tinted setting, and starts GONE
		// until the caller marks the row as chosen.
		addView(checkView, new LinearLayout.LayoutParams(AppController.scaleCeil(20), AppController.scaleCeil(20)));
		checkView.setColorFilter(mManager.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);
		checkView.setImageResource(R.drawable.ic_check);
		checkView.setVisibility(GONE);
	}


}
