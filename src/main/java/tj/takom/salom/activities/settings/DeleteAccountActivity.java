/*
 * Walks the user through deleting their account in one of two modes, chosen by the static
 * authCodeResult that start() sets before launching. With no result the screen asks for a
 * password. With a result it asks for the code the server sent, counts down before a resend is
 * allowed, and after a confirm dialog sends a validate request whose referenceID feeds a
 * delete-account request that ends in logout. Each socket reply is posted to the UI thread before
 * its handler touches views, and the shared progressDialog is shown when a request starts and
 * dismissed by the handler that ends the chain.
 */
package tj.takom.salom.activities.settings;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SessionsMethods;
import app.utils.protocols.WSObjects;

import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ViewUtils;

public class DeleteAccountActivity extends BaseActivity {

    /**
     * Set by start() instead of being passed in the Intent, so onCreate of the next instance reads
     * it and it stays set until start() is called again; null selects password mode and non-null
     * selects code mode.
     */
    public static SessionsMethods.Request.AuthSendCode.Result authCodeResult;

    public EditText phoneInput;
    public EditText passwordInput;
    public TextView sentToView;
    public TextView resendView;
    /**
     * Id of the last code sent; validateCode sends it with the typed code, and onResendClick does
     * nothing while it is null.
     */
    public String codeId = null;
    /**
     * Seconds left before a resend is allowed; it is non-zero while the countdown runs and
     * resetResend puts it back to 0, which is what lets onResendClick send again.
     */
    public int waitSeconds = 0;
    /**
     * Held so cancelResendTimer can stop a running countdown before a new one starts and when the
     * activity is destroyed.
     */
    public CountDownTimer resendTimer = null;
    /**
     * Last dialog shown, kept so onDestroy can dismiss it; both the confirm dialog and the delete
     * error alert are stored here.
     */
    public AlertDialog dialog = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same authCodeResult test as onCreate, so it reads only the input that mode
        // created. The password is trimmed, so a field of spaces keeps the item hidden, while the
        // code length is taken as typed. The text watchers call invalidateOptionsMenu on each
        // change so this runs again.
        boolean b = authCodeResult == null? passwordInput.getText().toString().trim().length() > 0: phoneInput.getText().length() > 0;
        (menu.add(0, 101, 0, R.string.delete).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))).setVisible(b).setShowAsActionFlags(2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar(getString(R.string.account_deleting), true);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createRootParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView);
        scrollView.setFillViewport(true);

        Typeface typeface = ViewUtils.getTypeface();
        int m10 = AppController.dp(10);

        LinearLayout windowView = new LinearLayout(this);
        scrollView.addView(windowView, ViewUtils.createScrollChildParams());
        windowView.setOrientation(LinearLayout.VERTICAL);
        windowView.setPadding(0, AppController.dp(16), 0, AppController.dp(16));
        windowView.setLayoutTransition(new LayoutTransition());

        // Password mode: lock icon, prompt, and a masked input of at most 25 characters.
        if (authCodeResult == null) {
            LinearLayout subView = new LinearLayout(this);
            subView.setPadding(m10, m10, m10, 0);
            windowView.addView(subView, ViewUtils.createBlockParams());
            subView.setOrientation(LinearLayout.VERTICAL);

            ImageView icon = new ImageView(this);
            icon.setImageResource(R.drawable.ic_password_lock);
            icon.setColorFilter(theme.getColor("key_rowTextBlack"));
            icon.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params;
            subView.addView(icon, params = ViewUtils.createLinearParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppController.dp(90), 0));
            params.gravity = Gravity.CENTER;

            TextView textView = new TextView(this);
            subView.addView(textView, ViewUtils.createMatchWidthParams());
            textView.setGravity(Gravity.CENTER);
            textView.setText(R.string.enter_password_for_delete);
            textView.setTextColor(theme.getColor("key_rowTextBlack"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTypeface(typeface);
            textView.setPadding(0, m10 + m10, 0, AppController.dp(15));

            /********* Password ***********/
            passwordInput = new AppCompatEditText(this);
            subView.addView(passwordInput, params = ViewUtils.createLinearParams(AppController.dp(180), ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            passwordInput.setTypeface(typeface);
            passwordInput.setTextColor(theme.getColor("key_rowTextBlack"));
            passwordInput.setHintTextColor(theme.getColor("key_greyColor"));
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setHint(R.string.password_text);
            passwordInput.setGravity(Gravity.CENTER);

            passwordInput.addTextChangedListener(new TextWatcher(){

                @Override
                public void onTextChanged(CharSequence text, int p1, int p2, int p3)
                {
                    // Rebuilds the menu so the delete item appears or hides as the field fills or
                    // empties.
                    invalidateOptionsMenu();
                }

                @Override
                public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
                {
                }

                @Override
                public void afterTextChanged(Editable text)
                {
                }
            });
        } else {

            // Code mode: letter icon, a hint line that handleSendCodeResult can replace with the
            // masked destination, a numeric code input of up to 12 digits, and the resend link.
            LinearLayout subView = new LinearLayout(this);
            subView.setPadding(m10, m10, m10, 0);
            windowView.addView(subView, ViewUtils.createMatchWidthParams());
            subView.setOrientation(LinearLayout.VERTICAL);

            ImageView icon = new ImageView(this);
            icon.setImageResource(R.drawable.ic_letter);
            icon.setColorFilter(theme.getColor("key_rowTextBlack"));
            icon.setAdjustViewBounds(true);
            LinearLayout.LayoutParams params;
            subView.addView(icon, params = ViewUtils.createLinearParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppController.dp(90), 0));
            params.gravity = Gravity.CENTER;

            subView.addView(sentToView = new TextView(this), ViewUtils.createMatchWidthParams());
            sentToView.setGravity(Gravity.CENTER);
            sentToView.setText(R.string.check_mobile_phone);
            sentToView.setTextColor(theme.getColor("key_rowTextBlack"));
            sentToView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            sentToView.setTypeface(typeface);
            sentToView.setPadding(0, m10, 0, AppController.dp(15));

            phoneInput = new AppCompatEditText(this);
            subView.addView(phoneInput, params = ViewUtils.createLinearParams(AppController.dp(170), ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            phoneInput.addTextChangedListener(new TextWatcher(){

                @Override
                public void onTextChanged(CharSequence text, int p1, int p2, int p3)
                {
                    // Same menu refresh as in password mode.
                    invalidateOptionsMenu();
                }

                @Override
                public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
                {
                }

                @Override
                public void afterTextChanged(Editable text)
                {
                }
            });

            phoneInput.setTypeface(typeface);
            phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            phoneInput.setHint(R.string.code);
            phoneInput.setTextColor(theme.getColor("key_rowTextBlack"));
            phoneInput.setHintTextColor(theme.getColor("key_greyColor"));
            phoneInput.setGravity(Gravity.CENTER);

            TextView textView = new TextView(this);
            subView.addView(textView, ViewUtils.createMatchWidthParams());
            textView.setGravity(Gravity.CENTER);
            textView.setText(R.string.delete_account_sms_desc);
            textView.setTextColor(theme.getColor("key_rowTextBlack"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTypeface(typeface);
            textView.setPadding(0, m10, 0, 0);

            resendView = new TextView(this);
            subView.addView(resendView, params = ViewUtils.createWrapWidthParams());
            params.setMargins(m10, AppController.dp(15), m10, m10);
            resendView.setBackgroundResource(ViewUtils.getSelectableBackground(this));
            resendView.setText(R.string.dont_received);
            resendView.setClickable(true);
            resendView.setTextColor(theme.getColor("key_tamosColor"));
            resendView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            resendView.setTypeface(typeface);
            resendView.setGravity(Gravity.CENTER);
            resendView.setPadding(0, AppController.dp(5), 0, AppController.dp(5));
            resendView.setOnClickListener(v -> onResendClick(v));

            // Seeds the resend state from the first send's result. A null waitTime counts as 0,
            // which leaves the resend link enabled at once, while a waitTime of 60 disables it for
            // a 60 second countdown.
            waitSeconds = authCodeResult.waitTime == null? 0: authCodeResult.waitTime.intValue();
            codeId = authCodeResult.codeId;
            startResendTimer();
            // Opens the keyboard on the code field straight away.
            focusPhoneInput();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismisses dialogs and stops the countdown before the window goes, so no dialog outlives
        // the activity and no tick writes into resendView afterwards.
        if (dialog != null) {
            dialog.dismiss();
        }
        progressDialog.dismiss();
        cancelResendTimer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 101) {
            if (authCodeResult == null) {
                ViewUtils.hideKeyboard(this, passwordInput);
            } else {
                // The typed code is captured now and sent only if the user confirms.
                showDeleteConfirm(phoneInput, phoneInput.getText().toString());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to send a new code to the account's main phone; nothing is sent if
     * checkConnection fails. The reply is handled by handleSendCodeResult.
     */
    public final void sendAuthCode() {
        if (ViewUtils.checkConnection(this)) {
            progressDialog.show();
            WebSocketClient.getInstance()
                .sendRequest(ProtocolMethods.requestAuthSendCode, new SessionsMethods.Request.AuthSendCode(AccountStore.getInstance().getMainPhone(), "PHONE"), (WSObjects.WSObject t) -> {
                    onSendCodeResponse(t);
                });
        }
    }

    public final void focusPhoneInput() {
        phoneInput.requestFocus();
        InputMethodManager imm = (InputMethodManager)phoneInput.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though focus was set in code and not by a touch; the
        // selection then puts the caret after any existing text.
        imm.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
        phoneInput.setSelection(phoneInput.getText().length());
    }

    /**
     * With waitSeconds above zero, cancels any old countdown, greys and disables the link, and
     * counts down a second at a time; otherwise it enables the link at once.
     */
    public final void startResendTimer() {
        if (waitSeconds > 0) {
            cancelResendTimer();
            resendView.setEnabled(false);
            resendView.setTextColor(theme.getColor("key_greyColor"));
            // Total length is waitSeconds in milliseconds with a tick each second; for waitSeconds
            // 30 that is 30000 ms, and onFinish then calls resetResend.
            resendTimer = new CountDownTimer(waitSeconds * 1000, 1000L) {
                
                @Override
                public void onTick(long l) {
                    runOnUiThread(() -> update(l));
                }

                @Override
                public void onFinish() {
                    runOnUiThread(() -> complete());
                }
                
                private void update(long j) {
                    // j / 1000 is integer division on the milliseconds left, so 29950 ms shows 29,
                    // followed by the localized seconds text.
                    int s = Math.round(j / 1000);
                    resendView.setText(String.format(Locale.getDefault(), "%d %s", s, getString(R.string.sec_before_resend)));
                }
                
                private void complete() {
                    resetResend();
                }
                
            }.start();
        } else {
            resetResend();
        }
    }

    /**
     * Restores the clickable link colour and text and sets waitSeconds to 0, the condition
     * onResendClick checks.
     */
    public final void resetResend() {
        resendView.setTextColor(theme.getColor("key_tamosColor"));
        resendView.setText(R.string.dont_received);
        resendView.setEnabled(true);
        waitSeconds = 0;
    }

    /**
     * Does nothing when no countdown is held; the field is cleared after cancelling so a later
     * call skips it.
     */
    public final void cancelResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    /**
     * Hides the keyboard, then asks for confirmation. Cancel just closes the dialog, and OK starts
     * validation with the code captured when the menu item was pressed.
     */
    public final void showDeleteConfirm(View target, String code) {
        ViewUtils.hideKeyboard(this, target);
        AlertDialog.Builder builder = ViewUtils.createDialogBuilder(this, getString(R.string.account_deleting), getString(R.string.delete_account_dialog));
        builder.setNegativeButton(R.string.cancel, (DialogInterface d, int w) -> {
            d.dismiss();
        });
        builder.setPositiveButton(R.string.ok, (DialogInterface d, int w) -> {
            validateCode(code, d, w);
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the progress dialog and sends codeId with the typed code. The dialog stays up through
     * deleteAccount and is closed by handleDeleteResult, or by handleValidateResult on a failed
     * reply. With no connection nothing is sent.
     */
    private void validateCode(String code, DialogInterface d, int w) {
        if (ViewUtils.checkConnection(this)) {
            progressDialog.show();
            WebSocketClient.getInstance()
                .sendRequest(ProtocolMethods.requestAuthValidate, new SessionsMethods.Request.AuthValidCode(codeId, code), (WSObjects.WSObject t) -> {
                    onValidateResponse(t);
                });
        }
    }

    /**
     * Sends the referenceID from a successful validation with the delete request. It runs while
     * the progress dialog from validateCode is still showing, so the no-connection branch has to
     * dismiss it here.
     */
    public final void deleteAccount(String referenceId) {
        if (ViewUtils.checkConnection(this)) {
            WebSocketClient.getInstance()
                .sendRequest(ProtocolMethods.requestDeleteAccount, new AccountMethods.Request.DeleteAccount(referenceId), (WSObjects.WSObject t) -> {
                    onDeleteResponse(t);
                });
        } else {
            progressDialog.dismiss();
        }
    }

    private void onResendClick(View target) {
        // Both checks are needed: waitSeconds is non-zero during the countdown, and codeId is null
        // until a send has returned one.
        if (waitSeconds == 0 && codeId != null) {
            sendAuthCode();
        }
    }

    private void onSendCodeResponse(WSObjects.WSObject t) {
        // Posts to the UI thread so the handler can touch views whatever thread the socket
        // callback uses; the other two reply callbacks do the same.
        runOnUiThread(() -> handleSendCodeResult(t));
    }

    private void handleSendCodeResult(WSObjects.WSObject t) {
        progressDialog.dismiss();
        // Any reply other than the send-code result is treated as failure and shown as a generic
        // retry alert. waitSeconds stays 0 then, so the link remains usable.
        if (t instanceof SessionsMethods.Request.AuthSendCode.Result) {
            SessionsMethods.Request.AuthSendCode.Result result = (SessionsMethods.Request.AuthSendCode.Result)t;
            // Replaces the code id, so a code from an earlier send is no longer the one validated.
            waitSeconds = result.waitTime == null? 0: result.waitTime.intValue();
            codeId = result.codeId;
            if (result.info != null) {
                sentToView.setText(result.info.maskedHint);
            }
            startResendTimer();
        } else {
            ViewUtils.showAlert(this, null, getString(R.string.request_error_repeat), false);
        }
    }

    private void onValidateResponse(WSObjects.WSObject t) {
        runOnUiThread(() -> handleValidateResult(t));
    }

    private void handleValidateResult(WSObjects.WSObject t) {
        // A success passes straight on to deletion without closing the progress dialog.
        if (t instanceof SessionsMethods.Request.AuthValidCode.Result) {
            SessionsMethods.Request.AuthValidCode.Result result = (SessionsMethods.Request.AuthValidCode.Result)t;
            deleteAccount(result.referenceID);
        } else {
            progressDialog.dismiss();
            ViewUtils.showAlert(this, null, getString(R.string.request_error_repeat), false);
        }
    }

    private void onDeleteResponse(WSObjects.WSObject t) {
        runOnUiThread(() -> handleDeleteResult(t));
    }

    private void handleDeleteResult(WSObjects.WSObject t) {
        progressDialog.dismiss();
        // On success the app logs out with reason "DeleteAccount". Any other reply shows a retry
        // alert, stored in dialog so onDestroy can close it.
        if (t instanceof AccountMethods.Request.DeleteAccount.Result) {
            AppController.getInstance().logout("DeleteAccount");
        } else {
            dialog = ViewUtils.showAlert(this, null, getString(R.string.request_error_repeat), false);
        }
    }

    /**
     * Stores result in the static field before starting, since onCreate reads it from there; a
     * null result gives password mode.
     */
    public static void start(Activity activity, SessionsMethods.Request.AuthSendCode.Result result) {
        Intent intent = new Intent(activity, DeleteAccountActivity.class);
        authCodeResult = result;
        activity.startActivity(intent);
    }
}
