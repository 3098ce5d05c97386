/*
 * Builds a one-line selectable row in code: a name fills the width, and a small theme-tinted check
 * mark sits at the end, hidden until a caller shows it. Only the single Context constructor
 * exists, so the row is created from code, and initViews builds both views once.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowNameWithCheck extends LinearLayout {

    public TextView nameView;
    public ImageView checkIcon;
    /** checkIcon under the name the channel creation screen uses. */
    public ImageView checkView;


    public RowNameWithCheck(Context context) {
        super(context);  initViews(context);
    }


    public void initViews(Context context) {
        int dp10 = AppController.scaleCeil(10);
        setOrientation(HORIZONTAL);
        setGravity(16);
        setPadding(0, 0, dp10, 0);
        setGravity(16);
        setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        setClickable(true);
        setLayoutParams(ViewUtils.createWrapHeightLinear());


        nameView = new TextView(context);
            // Width 0 with weight 1 gives the name all the space the 20-unit check icon leaves.
            // The 50-unit minimum height sets the row's height when the text is short.
            addView(nameView, ViewUtils.createLinearParamsWeight(0, -2, 1));
            nameView.setTextColor(ThemeManager.getInstance().getColor("key_rowTextBlack"));
            nameView.setMinHeight(AppController.scaleCeil(50));
            nameView.setGravity(16);
            nameView.setPadding(dp10, 0, dp10, 0);
            nameView.setTextSize(2, 17);


        checkIcon = new ImageView(context);
            addView(checkIcon, ViewUtils.createLinearParams(20, 20));
            checkIcon.setColorFilter(ThemeManager.getInstance().getColor("key_tamosColor"));
            checkIcon.setImageResource(R.drawable.ic_check);
            checkIcon.setVisibility(GONE);
        // Both fields refer to the same ImageView, so showing or hiding it through either one
        // changes the same icon.
        checkView = checkIcon;

    }
}
