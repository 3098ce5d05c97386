/*
 * Builds a clickable horizontal row with a tinted icon, a label filling the middle, and a trailing
 * arrow, all coloured from the theme. Each constructor runs initViews once to create the children.
 * setImage and setName then change the icon and the label. The arrow is held only in a local
 * variable, so callers cannot reach it.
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

public class RowPaymantsItem extends LinearLayout {

    public TextView nameView;
    public ImageView imageView;


    public RowPaymantsItem(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {

        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));

        Typeface typeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();

        imageView = new ImageView(context);
        // The icon is a fixed square of 50 scaled units; padding from the spacing_middle dimension
        // shrinks the drawn image inside it.
        LayoutParams params = new LayoutParams(AppController.scaleCeil(50), AppController.scaleCeil(50));
        params.setMargins(0, 0, AppController.scaleCeil(10), 0);
        addView(imageView, params);
        int dimensionPixelSize = AppController.getDimensionPixelSizeRes(R.dimen.spacing_middle);
        imageView.setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        // The SRC_IN filter recolours any image later passed to setImage with the theme colour, so
        // the resource only needs the right shape.
        imageView.setColorFilter(themeManager.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);


        nameView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the label take the leftover width, which pushes the arrow to the end of
        // the row.
        layoutParams.weight = 1;
        addView(nameView, layoutParams);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nameView.setTextColor(themeManager.getColor("key_tamosColor"));
        nameView.setTypeface(typeface);


        // This local shadows the imageView field. The arrow is a separate view, and setImage still
        // changes the left icon, not this one.
        ImageView imageView = new ImageView(context);
        LayoutParams params1 = new LayoutParams(AppController.scaleCeil(20), AppController.scaleCeil(20));
        params1.setMargins(0, 0, AppController.scaleCeil(10), 0);
        addView(imageView, params1);
        imageView.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
        imageView.setColorFilter(themeManager.getColor("key_tamosColor"), PorterDuff.Mode.SRC_IN);

    }

    /**
     * Takes a drawable resource id; the colour filter set in initViews also applies to the new
     * image.
     */
    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setName(int resId) {
        nameView.setText(resId);
    }

    public void setName(String text) {
        nameView.setText(text);
    }

    public RowPaymantsItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RowPaymantsItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

}
