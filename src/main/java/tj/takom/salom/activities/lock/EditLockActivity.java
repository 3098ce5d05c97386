/*
 * Lets the user set a new passcode or change the stored one, in the mode given by the "action"
 * extra. In "edit" mode the user first types the current passcode, and confirming it switches the
 * screen to "new" mode. In "new" mode the code is entered twice: the first confirmed entry is kept
 * in firstCode with enterCodeAgain set, and the second must match it before the OK item shows.
 * Every text change calls invalidateOptionsMenu, so the OK item is rebuilt to match the current
 * input. Saving writes the type and code to preferences, then either finishes or requests an auth
 * code and opens SetTrustedActivity, whose OK result closes this screen through onActivityResult.
 */
package tj.takom.salom.activities.lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.CustomNumberKeys;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.EditLockCallback;
import unnamed.ViewUtils;

public class EditLockActivity extends BaseActivity {
    /**
     * Read from the launching intent. "edit" starts by checking the stored passcode and is
     * overwritten with "new" once that check passes.
     */
    public String action;

    public TextView infoView;
    public LinearLayout dotsLayout;
    public EditText codeInput, passwordInput;
    public CustomNumberKeys numberKeys;

    /**
     * Holds "pin4", "pin6" or "password". Any value other than the two pin values is handled as a
     * free-text password by every branch below.
     */
    public String passType = "pin4";
    /**
     * firstCode holds the first entry while enterCodeAgain waits for the repeat. Pressing back,
     * switching type or leaving edit mode clears the pending confirmation.
     */
    public String firstCode = "";
    public boolean enterCodeAgain = false;

    /**
     * Only the action extra is passed. onCreate reads nothing else from the intent.
     */
    public static void start(Activity source, String action) {
        Intent intent = new Intent(source, EditLockActivity.class);
        intent.putExtra("action", action);
        source.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra("action");

        // Only edit mode loads the stored type, so the current passcode is typed in the form it
        // was saved in. A new passcode starts as a 4-digit PIN.
        if ("edit".equals(action)) {
            passType = AppController.getInstance().getStringPref("pref_pass_type", "pin4");
        }
        setupToolbar(getString(R.string.change_passcode), true);

        Typeface typeface = ViewUtils.getRobotoTypeface();
        int dp_25 = AppController.scaleCeil(25);
        int dp_10 = AppController.scaleCeil(10);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, ViewUtils.createMatchParentParams());

        FrameLayout parent = new FrameLayout(this);
        parent.setBackgroundColor(theme.getColor("key_mainBackground"));
        scrollView.addView(parent, ViewUtils.createFrameMatchParams());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, 0, 0, dp_25);
        parent.addView(root, ViewUtils.createFrameParamsGravity(android.view.Gravity.CENTER_VERTICAL));

        // Text info
        infoView = new TextView(this);
        root.addView(infoView, ViewUtils.createWrapHeightLinear());
        infoView.setTypeface(typeface);
        infoView.setTextColor(theme.getColor("key_rowTextBlack"));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        infoView.setGravity(Gravity.CENTER);
        infoView.setPadding(0, dp_10, 0, dp_25);

        // Code dots
        dotsLayout = new LinearLayout(this);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsLayout.setPadding(dp_10, dp_10, dp_10, dp_10);
        dotsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(dotsLayout, ViewUtils.createFrameParamsGravity(android.view.Gravity.CENTER_VERTICAL));
        // Starts with four empty dots. The text watcher redraws them with the current type's
        // length on each change.
        drawDots(4, 0);

        // Pass or code
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateOptionsMenu();
                if (dotsLayout.getVisibility() == View.VISIBLE) {
                    drawDots("pin4".equals(passType) ? 4 : 6, s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        passwordInput = new EditText(this);
        LinearLayout.LayoutParams passwordParams = ViewUtils.createWrapHeightLinear();
        passwordParams.setMargins(AppController.scaleCeil(15), dp_10, AppController.scaleCeil(15), dp_10);
        root.addView(passwordInput, passwordParams);
        passwordInput.setTextColor(theme.getColor("key_rowTextBlack"));
        passwordInput.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setVisibility(View.GONE);
        passwordInput.setLetterSpacing(0.2f);
        // Passwords are capped at 25 characters.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        passwordInput.addTextChangedListener(watcher);

        // codeInput is never added to the layout. CustomNumberKeys receives it and types digits
        // into it, and applyInputMode replaces this 6-character limit with 4 or 6.
        codeInput = new EditText(this);
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        codeInput.addTextChangedListener(watcher);

        // Numbers
        Point point = ViewUtils.getScreenSize(this);
        int height = point.y;
        // The keypad takes half the screen height, so a height of 1920 px gives 960. If the
        // reported height is 0 or less, a scaled 400 is used instead.
        height = height > 0 ? (int) (height * 0.5) : AppController.scaleCeil(400);
        numberKeys = new CustomNumberKeys(this, false, codeInput);
        root.addView(numberKeys, ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, height, 0f));

        TextView forgetTextView = new TextView(this);
        LinearLayout.LayoutParams forgetParams = ViewUtils.createWrapContentLinearParams();
        forgetParams.gravity = Gravity.CENTER_HORIZONTAL;
        forgetParams.bottomMargin = dp_10;
        root.addView(forgetTextView, forgetParams);
        forgetTextView.setTypeface(typeface);
        forgetTextView.setTextColor(theme.getColor("key_tamosColor"));
        forgetTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        forgetTextView.setGravity(Gravity.CENTER);
        forgetTextView.setText(R.string.code_format);
        forgetTextView.setPadding(dp_10, dp_10, dp_10, dp_10);
        forgetTextView.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        forgetTextView.setClickable(true);
        // The tap opens the passcode-type chooser handled by showPassTypeMenu and onMenuOption.
        forgetTextView.setOnClickListener(this::showPassTypeMenu);

        // Called only after every view exists, because it changes passwordInput, numberKeys,
        // codeInput, dotsLayout and infoView.
        applyInputMode();
    }

    // Draw dots
    public final void drawDots(int totalDots, int activeDots) {
        dotsLayout.removeAllViews();
        LinearLayout.LayoutParams dotParams = ViewUtils.createLinearParams(22, 22);
        dotParams.setMargins(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), 0);
        for (int i = 1; i <= totalDots; i++) {
            View dotView = new View(this);
            dotsLayout.addView(dotView, dotParams);
            dotView.setBackground(ViewUtils.createCircleDrawable(i <= activeDots ? theme.getColor("key_rowTextBlack") : 0,
                    theme.getColor("key_rowTextBlack")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes this screen, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While waiting for the repeated entry, back returns to the first entry and drops
        // firstCode instead of leaving the screen.
        if (enterCodeAgain) {
            enterCodeAgain = false;
            firstCode = "";
            applyInputMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String code;
        // The required length is 4 for pin4 and 6 for pin6, and stays 4 for a password, so a
        // password needs at least 4 characters.
        int pass_length = 4;
        if ("pin4".equals(passType)) {
            code = codeInput.getText().toString();
        } else if ("pin6".equals(passType)) {
            pass_length = 6;
            code = codeInput.getText().toString();
        } else {
            code = passwordInput.getText().toString();
        }

        boolean show = code.length() >= pass_length;
        // Once the length is reached, a pending confirmation in "new" mode must match firstCode,
        // and "edit" mode must match the stored pref_pass. For example, editing with "123456"
        // stored shows OK only after all six digits match.
        if (show) {
            if ("new".equals(action)) {
                if (enterCodeAgain) {
                    show = code.equals(firstCode);
                }
            } else if ("edit".equals(action)) {
                show = code.equals(AppController.getInstance().getStringPref("pref_pass", ""));
            } else if (enterCodeAgain) {
                show = code.equals(firstCode);
            }
        }

        if (show) {
            // Item id 55 is the one onOptionsItemSelected acts on. The menu is rebuilt on every
            // invalidateOptionsMenu, so the item is added fresh or left out each time.
            MenuItem ok = menu.add(0, 55, 0, R.string.ok);
            ok.setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp));
            ok.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 55) {
            // pin4 and pin6 read the keypad-driven codeInput, and every other type reads the
            // password field.
            EditText edit = "pin4".equals(passType) || "pin6".equals(passType) ? codeInput : passwordInput;
            String code = edit.getText().toString();

            if ("new".equals(action)) {
                if (enterCodeAgain) {
                    // Type and code are stored before the branch, so both outcomes keep the new
                    // passcode.
                    AppController.getInstance().putStringPref("pref_pass_type", passType);
                    AppController.getInstance().putStringPref("pref_pass", code);
                    // If AppController reports passcode protection already enabled, the new code
                    // simply replaces the old one. Otherwise the auth-code step runs, and the
                    // screen closes only when that step returns OK.
                    if (AppController.getInstance().isPassEnabled()) {
                        finish();
                    } else {
                        sendAuthCode();
                    }
                } else {
                    enterCodeAgain = true;
                    firstCode = code;
                    // Clearing the field fires the watcher, which rebuilds the menu without the OK
                    // item until the repeat is typed.
                    edit.setText("");
                    if ("pin4".equals(passType) || "pin6".equals(passType)) {
                        infoView.setText(R.string.re_enter_passcode);
                    } else {
                        infoView.setText(R.string.re_enter_password);
                    }
                }
            } else if ("edit".equals(action)) {
                // The current passcode was confirmed, so the flow continues as a new passcode of
                // the same stored type. applyInputMode clears the field and resets the prompt.
                action = "new";
                firstCode = "";
                enterCodeAgain = false;
                applyInputMode();
                invalidateOptionsMenu();
            }
        }
        // Every item, including OK, is passed on to the superclass afterwards.
        return super.onOptionsItemSelected(item);
    }

    // Request an auth code for the main phone
    public final void sendAuthCode() {
        // With no server connection the method returns before the progress dialog is shown.
        if (!ViewUtils.checkServerConnectionOrShowDialog(this)) return;
        progressDialog.show();
        String ph = AccountStore.getInstance().getMainPhone();
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestAuthSendCode,
                new SessionsMethods.Request.AuthSendCode(ph, "PHONE"),
                this::postSendCodeResult);
    }

    /**
     * The callback is wrapped in runOnUiThread, so it works on whichever thread it is called from.
     * Any response that is not an AuthSendCode.Result, null included, dismisses progress and shows
     * the retry dialog.
     */
    private void postSendCodeResult(WSObjects.WSObject object) {
        runOnUiThread(() -> {
            progressDialog.dismiss();
            if (object instanceof SessionsMethods.Request.AuthSendCode.Result) {
                SetTrustedActivity.launch(this, (SessionsMethods.Request.AuthSendCode.Result) object);
            } else {
                ViewUtils.showConfirmDialog(this, null,
                        getString(R.string.request_error_repeat), null);
            }
        });
    }

    // Show passcode type options
    private void showPassTypeMenu(View view) {
        // Position 0 always offers the digit count that is not the current one: six when on pin4,
        // four otherwise. Position 1 is letters and numbers, and these positions match the which
        // values in onMenuOption.
        ArrayList<AccountOption> items = new ArrayList<>();
        if ("pin4".equals(passType)) {
            items.add(new AccountOption(getString(R.string.six_code)));
        } else {
            items.add(new AccountOption(getString(R.string.four_code)));
        }
        items.add(new AccountOption(getString(R.string.latter_and_numbers)));

        AccountPickerDialog dialog = new AccountPickerDialog(this, null, items);
        dialog.show(new EditLockCallback(this));
    }

    // Menu options
    public void onMenuOption(int which) {
        // Option 0 toggles pin4 to pin6, and anything else (pin6 or password) to pin4, matching
        // the label shown. Any other option switches to password unless it is already selected.
        // Both paths drop a pending confirmation.
        if (which == 0) {
            if ("pin4".equals(passType)) {
                passType = "pin6";
                drawDots(6, 0);
            } else {
                passType = "pin4";
                drawDots(4, 0);
            }
            enterCodeAgain = false;
            applyInputMode();
        } else if (!"password".equals(passType)) {
            enterCodeAgain = false;
            passType = "password";
            applyInputMode();
        }
    }

    // Switch between the number keys and the password input
    public final void applyInputMode() {
        // Each switch clears the active field and resets the prompt to the new-passcode text, even
        // in edit mode. The PIN branch clears the text before shrinking the length filter, and the
        // password branch requests focus so text can be typed at once.
        if ("pin4".equals(passType) || "pin6".equals(passType)) {
            passwordInput.setVisibility(View.GONE);
            numberKeys.setVisibility(View.VISIBLE);
            codeInput.setText("");
            codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter("pin4".equals(passType) ? 4 : 6)});
            dotsLayout.setVisibility(View.VISIBLE);
        } else {
            passwordInput.setText("");
            passwordInput.setVisibility(View.VISIBLE);
            numberKeys.setVisibility(View.GONE);
            dotsLayout.setVisibility(View.GONE);
            passwordInput.requestFocus();
        }
        infoView.setText(R.string.enter_your_new_passcode);
    }
}
