/*
 * Builds a row with a download icon on a dark backing at the left, then a clickable area holding a
 * line of text and a check mark that starts hidden. Only a Context constructor exists, so the row
 * is created in code and not inflated from XML. The selectable background and the clickable flag
 * belong to the inner content layout, not to the row, so the icon lies outside that area.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowVoiceMail extends LinearLayout {

    public TextView text;
    public ImageView checkIcon;
    public ImageView downloadIcon;
    public LinearLayout content;

    public RowVoiceMail(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        ThemeManager tm = ThemeManager.getInstance();
        int padding = AppController.scaleCeil(10);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Only the right side is padded, so the download icon sits flush against the row's left
        // edge.
        setPadding(0, 0, padding, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(ViewUtils.createWrapHeightLinear());

        downloadIcon = new ImageView(context);
        LayoutParams params = ViewUtils.createLinearParams(48, 48);
        params.setMargins(AppController.scaleCeil(1), AppController.scaleCeil(1), AppController.scaleCeil(1), AppController.scaleCeil(1));
        addView(downloadIcon, params);
        downloadIcon.setColorFilter(Color.WHITE);
        downloadIcon.setImageResource(R.drawable.ic_download);
        // The icon is tinted white and drawn over a background built from the black_transparent
        // colour resource.
        downloadIcon.setBackground(ViewUtils.createRoundedRectDrawable(context.getResources().getColor(R.color.black_transparent), 0));
        downloadIcon.setPadding(AppController.scaleCeil(8), 0, AppController.scaleCeil(8), 0);

        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        addView(content, ViewUtils.createLinearParamsWeight(0, -2, 1));
        content.setBackgroundResource(ViewUtils.getSelectableItemBackground(context));
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setClickable(true);

        content.addView(text = new TextView(context), ViewUtils.createLinearParamsWeight(0, -2, 1));
        text.setTextColor(tm.getColor("key_rowTextBlack"));
        // The content layout wraps its height, so this scaled minimum height on the text sets the
        // row's smallest height.
        text.setMinHeight(AppController.scaleCeil(50));
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(padding,0, padding,0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        content.addView(checkIcon = new ImageView(context), ViewUtils.createLinearParams(20,20));
        checkIcon.setColorFilter(tm.getColor("key_tamosColor"));
        checkIcon.setImageResource(R.drawable.ic_check);
        // GONE keeps the check icon from taking any width, so the text uses the full content width
        // until a caller shows it.
        checkIcon.setVisibility(GONE);
    }
}
