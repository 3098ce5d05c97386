/*
 * Lets the user set an account password using two masked fields, each limited to 20 characters,
 * and a Save action in the toolbar. A shared TextWatcher marks a too-short first field and
 * invalidates the options menu on every change. onCreateOptionsMenu then rebuilds Save and shows
 * it only when both trimmed entries match and have at least seven characters. Pressing Save sends
 * the trimmed first field over the WebSocket client, and the reply is reported in a dialog on the
 * UI thread.
 */
package tj.takom.salom.activities.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.android.material.textfield.TextInputLayout;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;

import unnamed.BaseActivity;
import unnamed.ViewUtils;

/**
 * Экран установки пароля в профиле.
 */
public class SetPasswordActivity extends BaseActivity{

    /** Поле безопасного пароля. */
    public AppCompatEditText passwordInput;
    /** Поле повторного безопасного пароля. */
    public AppCompatEditText repeatPasswordInput;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(ViewUtils.createFrameMatchParams());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        setContentView(scrollView);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));

        setupToolbar(getString(R.string.set_password), true);

        int padding = AppController.scaleCeil(10);
        int verticalPadding = AppController.scaleCeil(5);

        LinearLayout contentLayout = new LinearLayout(this);
        scrollView.addView(contentLayout, ViewUtils.createFrameMatchWidthParams());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // A container that is focusable in touch mode can hold focus itself, so the first field
        // does not have to take initial focus.
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.setFocusable(true);

        CardView card = new CardView(this);
        LinearLayout.LayoutParams cardParams = ViewUtils.createWrapHeightLinear();
        cardParams.setMargins(0, padding, 0, padding);
        contentLayout.addView(card, cardParams);
        card.setCardBackgroundColor(theme.getColor("key_blockView"));
        card.setRadius(0);
        card.setContentPadding(padding, verticalPadding, padding, verticalPadding);
        card.setCardElevation(AppController.scaleCeil(1));

        LinearLayout cardLayout = new LinearLayout(this);
        cardLayout.setPadding(padding, 0, 0, 0);
        card.addView(cardLayout, ViewUtils.createWrapHeightParams());
        cardLayout.setOrientation(LinearLayout.VERTICAL);

        TextInputLayout inputLayout = new TextInputLayout(this);
        inputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        cardLayout.addView(inputLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        inputLayout.setHint(getString(R.string.password));

        // One watcher serves both fields, so typing in either field re-checks only the first field
        // and refreshes the menu.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Seven or more characters after trimming clears the error. For example, "abc123"
                // (six characters) shows it. Save stays hidden while the error shows.
                if(getPasswordInput(SetPasswordActivity.this).getText().toString().trim().length() < 7){
                    getPasswordInput(SetPasswordActivity.this).setError(getString(R.string.min_password_lenght));
                } else {
                    getPasswordInput(SetPasswordActivity.this).setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // invalidateOptionsMenu leads to onCreateOptionsMenu running again, so Save's
                // visibility follows every keystroke.
                invalidateOptionsMenu();
            }
        };

        inputLayout.addView(passwordInput = new AppCompatEditText(this), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        passwordInput.setSingleLine(true);
        // Input stops at 20 characters, so a valid password has 7 to 20 characters after trimming;
        // surrounding spaces still count toward the 20.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTextColor(theme.getColor("key_rowTextBlack"));
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        passwordInput.addTextChangedListener(watcher);

        TextInputLayout secondFnameInputLayout = new TextInputLayout(this);
        secondFnameInputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        cardLayout.addView(secondFnameInputLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        secondFnameInputLayout.setHint(getString(R.string.reapet_password));

        secondFnameInputLayout.addView(repeatPasswordInput = new AppCompatEditText(this), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        repeatPasswordInput.setEnabled(true);
        repeatPasswordInput.setSingleLine(true);
        repeatPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        repeatPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatPasswordInput.setTextColor(theme.getColor("key_rowTextBlack"));
        repeatPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Sharing the watcher means editing the repeat field also re-evaluates Save, which is how
        // a matching repeat makes it appear.
        repeatPasswordInput.addTextChangedListener(watcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        final String password = passwordInput.getText().toString().trim();
        final String repeatPassword = repeatPasswordInput.getText().toString().trim();

        // For example, "secret12" and "secret12 " both trim to "secret12", so Save shows;
        // "secret1" and "secret2" differ, so it stays hidden.
        boolean enable = password.length() >= 7 && password.equals(repeatPassword);

        // The item id 101 is the value onOptionsItemSelected checks to recognise Save.
        menu.add(0, 101, 0, R.string.save).setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp)).setVisible(enable).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item){
        if(item.getItemId() == 101){
            // Returns true even when offline, so the press counts as handled and nothing is sent.
            if(!ViewUtils.checkServerConnectionOrShowDialog(this)){
                return true;
            }

            progressDialog.show();

            // Sends the same trimmed value that onCreateOptionsMenu checked; the repeat field is
            // used only for that comparison.
            String password = passwordInput.getText().toString().trim();

            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetPassword, new AccountMethods.Request.SetPassword(password), object ->
                    onSetPasswordResult(object));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onSetPasswordResult(final WSObjects.WSObject object){
        // The reply may arrive off the UI thread, so the dialog work is posted with runOnUiThread.
        runOnUiThread(() -> handleSetPasswordResult(object));
    }

    private void handleSetPasswordResult(WSObjects.WSObject object){
        progressDialog.dismiss();

        // Only a SetPassword result counts as success; any other reply shows the generic error
        // text.
        if(object instanceof AccountMethods.Request.SetPassword.Result){
            ViewUtils.showAlertDialog(this,null,getString(R.string.password_changed),true);
        } else {
            ViewUtils.showAlertDialog(this,null,getString(R.string.error), false);
        }
    }

    /**
     * Static accessor the anonymous watcher uses to reach passwordInput.
     */
    public static AppCompatEditText getPasswordInput(SetPasswordActivity setPasswordActivity) {
        return setPasswordActivity.passwordInput;
    }
}
