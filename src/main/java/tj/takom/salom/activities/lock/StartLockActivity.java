/*
 * Shows the passcode intro screen: a picture, a centered description and one rounded button,
 * stacked in a vertical container inside a full-height scroll view. Pressing the button opens
 * EditLockActivity in "new" mode and closes this screen, so the user passes through this intro
 * once on the way to creating a passcode.
 */
package tj.takom.salom.activities.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class StartLockActivity
        extends BaseActivity {
    /**
     * finish() runs right after the editor is started, which removes this intro from the back
     * stack, so backing out of the editor does not return here.
     */
    private void onUseCodeClick(View clickView) {
        EditLockActivity.start(this, "new");
        finish();
    }

    @Override
    public void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);

        setupToolbar(getString(R.string.password_text), true);
        // 10 dp is used for the description's side padding and the button's corner radius and
        // bottom margin. 30 dp is used for the picture's margins and padding, the description's
        // bottom padding and the gap above the button.
        int defaultPaddingEndMargin = AppController.dp(10);
        int defaultPaddingEndMargin2 = AppController.dp(30);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.matchParentParams());
        scrollView.setVerticalScrollBarEnabled(false);
        // Fill-viewport stretches the container to the screen height when its content is shorter,
        // so the theme background colour covers the whole screen.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_whiteBackground"));
        setContentView(scrollView);

        LinearLayout mainContainer = new LinearLayout(this);mainContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mainContainer, ViewUtils.matchParentParams());

        ImageView imgView = new ImageView(this);imgView.setImageResource(R.drawable.passcode_img);
        LinearLayout.LayoutParams iParams = ViewUtils.defaultLinearParams();
        iParams.setMargins(defaultPaddingEndMargin2,defaultPaddingEndMargin2,defaultPaddingEndMargin2,defaultPaddingEndMargin2);
        mainContainer.addView(imgView,iParams);
        // Keeps the picture's aspect ratio while its width is cut down by the 30 dp margins and
        // side padding.
        imgView.setAdjustViewBounds(true);
        imgView.setPadding(defaultPaddingEndMargin2,0,defaultPaddingEndMargin2,0);

        // Description
        TextView labelView = new TextView(this);mainContainer.addView(labelView,ViewUtils.defaultLinearParams());
        labelView.setTypeface(ViewUtils.regularTypeface());labelView.setText(R.string.start_lock_desc);
        labelView.setTextColor(theme.getColor("key_rowTextBlack"));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);labelView.setGravity(Gravity.CENTER);
        labelView.setPadding(defaultPaddingEndMargin,0,defaultPaddingEndMargin,defaultPaddingEndMargin2);

        // use-code
        Button useBtn = new Button(this);useBtn.setText(R.string.use_code);useBtn.setTextColor(Color.WHITE);
        useBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        useBtn.setPadding(AppController.dp(25),0,AppController
                .dp(25),0);
        useBtn.setBackground(ViewUtils.roundedBackground(theme.getColor("key_tamosColor"),defaultPaddingEndMargin));

        LinearLayout.LayoutParams buttonLayoutParams = ViewUtils.linearParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppController.dp(45), 0);
        buttonLayoutParams.setMargins(0, defaultPaddingEndMargin2, 0, defaultPaddingEndMargin);
        // Centers the wrap-content button horizontally in the vertical container; its height is
        // fixed at 45 dp.
        buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mainContainer.addView(useBtn,buttonLayoutParams);
        // on-Click
        useBtn.setOnClickListener(v -> onUseCodeClick(v));
    }
}
