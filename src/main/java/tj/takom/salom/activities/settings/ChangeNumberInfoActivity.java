package tj.takom.salom.activities.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ViewUtils;

/**
 * Tells the user what changing the number does and shows the current one; the button opens the
 * number-and-code form (ChangeNumberActivity) in place of this screen.
 */
public class ChangeNumberInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int px = AppController.scaleCeil(20f);
        content.setPadding(px, px, px, px);
        content.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(content);
        setupToolbar(getString(R.string.number_change), true);

        String phone = AccountStore.getInstance().getMainPhone();
        for (String text : new String[]{phone != null ? phone : "", getString(R.string.change_phone_desc)}) {
            TextView label = new TextView(this);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, 0, 0, px);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setTextColor(theme.getColor("key_rowTextBlack"));
            label.setTypeface(ViewUtils.getRobotoTypeface());
            label.setText(text);
            content.addView(label, -1, -2);
        }

        TextView change = new TextView(this);
        change.setPadding(px, px / 2, px, px / 2);
        change.setAllCaps(true);
        change.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        change.setTextColor(theme.getColor("key_tamosColor"));
        change.setText(R.string.number_change);
        change.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        change.setOnClickListener(v -> {
            ChangeNumberActivity.launch(this);
            finish();
        });
        content.addView(change, -2, -2);
    }
}
