/*
 * Builds a session row: a column of bold title, subtitle and grey detail text, with a small
 * accent-coloured status text at the end of the same line. Each constructor runs buildLayout to
 * create the views, and click listeners are redirected to the inner rowContainer, which also
 * carries the selectable background, so tap feedback and the listener belong to one view.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowSessionItem extends LinearLayout {

    public LinearLayout rowContainer;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView statusText;

    public RowSessionItem(Context context) {
        super(context);
        buildLayout(context);
    }

    public RowSessionItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowSessionItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    /**
     * The listener goes to rowContainer, and View.setOnClickListener makes rowContainer, not this
     * outer layout, clickable.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        rowContainer.setOnClickListener(l);
    }

    public void buildLayout(Context context) {
        // margin pads the row's sides; smallMargin pads its top and bottom and spaces the title
        // and subtitle from the line below.
        int margin = AppController.scaleCeil(10f);
        int smallMargin = AppController.scaleCeil(4f);
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(VERTICAL);

        Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
        ThemeManager themeManager = ThemeManager.getInstance();

        this.rowContainer = new LinearLayout(context);
        // rowContainer is the only child and fills the outer layout.
        addView(this.rowContainer, -1, -1);
        this.rowContainer.setOrientation(HORIZONTAL);
        this.rowContainer.setGravity(Gravity.CENTER_VERTICAL);
        this.rowContainer.setPadding(margin, smallMargin, margin, smallMargin);

        LinearLayout middleLayout = new LinearLayout(context);
        this.rowContainer.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        middleLayout.setOrientation(VERTICAL);
        middleLayout.setPadding(0, 0, AppController.scaleCeil(5f), 0);

        // Weight 1 lets the text column take the width that statusText leaves, while the status
        // keeps its own size at the end.
        this.rowContainer.addView(middleLayout, new LinearLayout.LayoutParams(-1, -2, 1f));

        this.titleText = new TextView(context);
        middleLayout.addView(this.titleText, -2, -2);
        this.titleText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        this.titleText.setTypeface(robotoTypeface, Typeface.BOLD);
        this.titleText.setPadding(0, 0, 0, smallMargin);

        this.subtitleText = new TextView(context);
        middleLayout.addView(this.subtitleText, -2, -2);
        this.subtitleText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        this.subtitleText.setTypeface(robotoTypeface);
        this.subtitleText.setPadding(0, 0, 0, smallMargin);

        this.detailText = new TextView(context);
        middleLayout.addView(this.detailText, -2, -2);
        // The detail line uses the grey theme colour to set it apart from the black title and
        // subtitle.
        this.detailText.setTextColor(themeManager.getColor("key_greyColor"));
        this.detailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        this.detailText.setTypeface(robotoTypeface);

        this.statusText = new TextView(context);
        this.rowContainer.addView(this.statusText, -2, -2);
        // The status is smaller, at 12sp, and in the accent colour.
        this.statusText.setTextColor(themeManager.getColor("key_tamosColor"));
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        this.statusText.setTypeface(robotoTypeface);
    }
}
