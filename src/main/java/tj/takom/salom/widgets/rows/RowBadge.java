/*
 * A counter badge drawn as an outlined oval: an outer oval in the block colour, padded by a 2-unit
 * stroke, around an inner oval that holds the count text. The pair is centred horizontally and
 * offset right and down within the parent-filling frame. setCount writes the text and returns the
 * badge, so the calls can be chained.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowBadge extends FrameLayout {
	public TextView countView;

	public RowBadge(Context context) {
		super(context);
		initViews(context);
	}

	public RowBadge(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RowBadge(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public void initViews(Context context) {
		setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		int strokeWidth = AppController.scaleCeil(2);

		FrameLayout rectLayout = new FrameLayout(context);
		rectLayout.setBackground(ViewUtils.createOvalDrawable(ThemeManager.getInstance().getColor("key_blockView")));
		// Padding by strokeWidth leaves a ring of the outer colour visible around the inner count
		// oval.
		rectLayout.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);

		FrameLayout.LayoutParams params = ViewUtils.createWrapContentParams();
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// The 20-unit left margin shifts the badge right of the horizontal centre, and the 2-unit
		// top margin drops it slightly.
		params.setMargins(AppController.scaleCeil(20), AppController.scaleCeil(2), 0, 0);
		addView(rectLayout, params);

		countView = new TextView(context);
		countView.setGravity(Gravity.CENTER);
		// The minimum width equals the fixed 20-unit height, so one- and two-digit counts stay a
		// circle while longer ones stretch into a pill.
		countView.setMinimumWidth(AppController.scaleCeil(20));
		countView.setTypeface(ViewUtils.getRobotoTypeface());
		countView.setTextColor(ThemeManager.getInstance().getColor("key_tabCounterText"));
		countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppController.getDimensionPixelSizeRes(R.dimen.medium_text));
		countView.setBackground(ViewUtils.createOvalDrawable(ThemeManager.getInstance().getColor("key_tabCounter")));
		rectLayout.addView(countView, new FrameLayout.LayoutParams(-2, AppController.scaleCeil(20)));
	}


	/**
	 * Counts above 999 are capped as text, e.g. 1000 becomes "999+" while 999 stays "999". Zero
	 * and negative values are shown as they are; hiding the badge is left to the caller.
	 */
	public RowBadge setCount(int count) {
		if (count > 999) {
			countView.setText("999+");
		} else {
			countView.setText(String.valueOf(count));
		}
		return this;
	}
}
