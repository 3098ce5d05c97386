/*
 * Collects a transfer amount in one centered field and passes it on to ConfirmActivity. A
 * TextWatcher rewrites every edit so the field holds up to six digits followed by " TJS", keeps
 * the cursor before that suffix, and records in hasAmount whether any digits remain. The continue
 * button strips the field back to its digits and hands the number to ConfirmActivity.start,
 * sending 0 when the field is empty.
 */
package tj.takom.salom.activities.wallet;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.BaseActivity;
import unnamed.ThemeColors;
import unnamed.ViewUtils;

public class TransferAmountActivity extends BaseActivity {
    /**
     * True while the field holds at least one digit. onTextChanged sets it when it rewrites the
     * text, and afterTextChanged resets it once the field is empty. It starts as false.
     */
    public Boolean hasAmount = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.transfer_amount), true);

        int padding10 = AppController.scaleCeil(10F);

        final ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_whiteBackground"));
        setContentView(scrollView);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout, ViewUtils.createFrameMatchParams());

        ImageView iconTarif = new ImageView(this);
        iconTarif.setImageResource(R.drawable.ic_transfer_amount);
        LinearLayout.LayoutParams layoutParams = ViewUtils.createLinearParams(250, 250);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, AppController.scaleCeil(20F), 0, AppController.scaleCeil(20F));
        layout.addView(iconTarif, layoutParams);

        final EditText amountEditText = new EditText(this);
        layoutParams = ViewUtils.createLinearParamsWeight(AppController.scaleCeil(180F), LinearLayout.LayoutParams.WRAP_CONTENT, 0F);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, AppController.scaleCeil(35F), 0, AppController.scaleCeil(20F));
        layout.addView(amountEditText, layoutParams);
        // The number keyboard offers digits only. The " TJS" suffix is never typed; the watcher
        // inserts it.
        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] fArray = new InputFilter[1];
        // Ten characters is exactly six digits plus the four-character " TJS" suffix, so the
        // longest text the watcher builds, such as "123456 TJS", still fits.
        fArray[0] = new InputFilter.LengthFilter(10);
        amountEditText.setFilters(fArray);
        amountEditText.setTextColor(theme.getColor("key_rowTextBlack"));
        amountEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22F);
        amountEditText.setHintTextColor(theme.getColor("key_greyColor"));
        amountEditText.setHint("10 TJS");
        amountEditText.setGravity(Gravity.CENTER);
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the currency suffix is left: clear the field
                if(s.toString().equals(" TJS")) {
                    // Setting empty text calls this method again with "", which builds "" and
                    // changes nothing. The return skips the hasAmount update, but afterTextChanged
                    // resets the flag because the length is now 0.
                    amountEditText.setText("");
                    return;
                }

                // Append the currency suffix and keep the cursor in front of it
                String digits = s.toString().replaceAll("[^0-9]", "");
                // At most six digits are kept. A paste of 1234567 into the empty field passes the
                // length filter at seven characters and is cut here to 123456.
                if (digits.length() > 6) {
                    digits = digits.substring(0, 6);
                }
                String text = digits.isEmpty() ? "" : digits.concat(" TJS");
                // The setText below re-enters onTextChanged with the rewritten text. That nested
                // pass finds the text already in its final form and does nothing, which ends the
                // recursion. Likewise, typing 3 just before the suffix of "12 TJS" gives "123
                // TJS", which already matches, so nothing is rewritten.
                if (!s.toString().equals(text)) {
                    amountEditText.setText(text);
                    // For example, "5 TJS" has one digit, so the cursor lands at 1 and the next
                    // digit goes in before the suffix.
                    amountEditText.setSelection(digits.length());

                    hasAmount = !digits.isEmpty();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This covers the clearing path above, which returns before hasAmount is updated.
                if(s.length() == 0) hasAmount = false;
            }
        });
        final Button button = new Button(this);
        button.setText(R.string.continuee);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        button.setPadding(AppController.scaleCeil(25F), 0, AppController.scaleCeil(25F), 0);
        button.setBackground(ViewUtils.createRoundedRectDrawable(theme.getColor("key_tamosColor"), padding10));

        LinearLayout.LayoutParams llp = ViewUtils.createLinearParamsWeight(LinearLayout.LayoutParams.WRAP_CONTENT, AppController.scaleCeil(45F), 0F);
        llp.setMargins(0, AppController.scaleCeil(20F), 0, padding10);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(button, llp);

        // The Editable is read when the button is clicked, so the button sends whatever the field
        // holds at that moment.
        button.setOnClickListener((view) -> onContinueClicked(amountEditText.getText()));
    }

    private void onContinueClicked(CharSequence amountText) {
        // Opens the confirmation screen with the amount typed, 0 when the field is empty.
        String digits = amountText.toString().replaceAll("[^0-9]", "");
        // At most six digits reach parseDouble, so the value stays within 999999 and parses
        // exactly; for example, "123 TJS" becomes 123.0.
        ConfirmActivity.start(this, digits.isEmpty() ? 0 : Double.parseDouble(digits));
    }
}
