/*
 * A padded, clickable balance row laid out left to right as icon, name and bold value text. The
 * name takes all the width between the icon and the value, so long names wrap while the value
 * keeps its natural width. initViews builds the row from every constructor, and the setters
 * forward either string resource ids or plain strings to the matching views.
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

import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowBalanceItem extends LinearLayout {

	public ImageView iconView;
	public TextView textView;
	public TextView nameView;


	public RowBalanceItem(Context context) {
		super(context);
		initViews(context);
	}


	public RowBalanceItem(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}


	public RowBalanceItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}


	public void initViews(Context context) {
		int spacing = AppController.scaleCeil(10);
		setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		setPadding(spacing, spacing, spacing, spacing);
		setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
		Typeface mTypeface = ViewUtils.getRobotoTypeface();
		ThemeManager mManager = ThemeManager.getInstance();

		iconView = new ImageView(context);
		addView(iconView, ViewUtils.createLinearParams(25, 25));
		// The icon is tinted in the accent colour, so setImage can take any single-colour
		// drawable.
		iconView.setColorFilter(mManager.getColor("key_tamosColor"));

		nameView = new TextView(context);
		// A width of 0 with weight 1 gives the name all the width the fixed icon and the
		// wrap-content value leave over.
		addView(nameView, ViewUtils.createLinearParamsWeight(0, -2 ,1));
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nameView.setTextColor(mManager.getColor("key_rowTextBlack"));
		nameView.setPadding(spacing, 0, 0, 0);
		nameView.setTypeface(mTypeface);
		nameView.setGravity(Gravity.CENTER_VERTICAL);


		textView = new TextView(context);
		addView(textView, ViewUtils.createWrapContentLinearParams());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setTextColor(mManager.getColor("key_rowTextBlack"));
		textView.setTypeface(mTypeface, Typeface.BOLD);
	}



	/**
	 * Returns whatever the name view shows now, whether it was set from a resource id or from a
	 * string.
	 */
	public String getName() {
		return nameView.getText().toString();
	}


	/**
	 * resId is a drawable resource; the int overloads of setName and setText take string resource
	 * ids.
	 */
	public void setImage(int resId) {
		iconView.setImageResource(resId);
	}

	public void setName(int resId) {
		nameView.setText(resId);
	}

	public void setText(int resId) {
		textView.setText(resId);
	}


	public void setName(String name) {
		nameView.setText(name);
	}

	public void setText(String text) {
		textView.setText(text);
	}

}
