/*
 * Builds a vertical block for a tariff package: a bold centred title, a thin horizontal progress
 * bar that starts empty, and a centred description below it. Each constructor runs buildLayout to
 * create the views, and public fields expose them so the owner can set the texts and the progress.
 */
package tj.takom.salom.widgets.rows;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class RowTarifPack extends LinearLayout {

    public TextView titleText;
    public TextView descriptionText;
    public ProgressBar progressBar;

    public RowTarifPack(Context context) {
        super(context);
        buildLayout(context);
    }

    public RowTarifPack(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildLayout(context);
    }

    public RowTarifPack(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLayout(context);
    }

    public void buildLayout(Context context) {
        int margin = AppController.scaleCeil(5f);
        setOrientation(VERTICAL);
        setPadding(margin, margin, margin, margin);

        ThemeManager themeManager = ThemeManager.getInstance();

        // Title text
        this.titleText = new TextView(context);
        // Layout params come from ViewUtils.createWrapHeightLinear; the bottom padding separates
        // the title from the bar.
        addView(this.titleText, ViewUtils.createWrapHeightLinear());
        this.titleText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.titleText.setPadding(0, 0, 0, AppController.scaleCeil(5f));
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        this.titleText.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        this.titleText.setGravity(Gravity.CENTER);

        // Progress bar
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));
        // Progress starts at 0 on the bar's default 0 to 100 range, so it shows empty until the
        // owner sets a value.
        this.progressBar.setProgress(0);
        // Height is scaleCeil(4f), with weight 0 so the bar keeps that height and takes no spare
        // space.
        addView(this.progressBar, ViewUtils.createLinearParamsWeight(-1, AppController.scaleCeil(4f), 0f));

        // Description text
        this.descriptionText = new TextView(context);
        addView(this.descriptionText, ViewUtils.createWrapHeightLinear());
        this.descriptionText.setTextColor(themeManager.getColor("key_rowTextBlack"));
        this.descriptionText.setPadding(0, AppController.scaleCeil(5f), 0, 0);
        this.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        this.descriptionText.setTypeface(ViewUtils.getRobotoTypeface());
        this.descriptionText.setGravity(Gravity.CENTER);
    }
}
