/*
 * Runs a two-step email change over the WebSocket client: the first tap of the menu action sends
 * the typed address with action "code", and the reply's codeId reveals a hidden code field. The
 * second tap sends the same address, that codeId and the parsed numeric code with action
 * "validate". Success asks for the profile again and shows a dialog that closes the activity.
 * Every reply goes through handleResponse on the UI thread. codeId, userCode and the field text
 * survive activity recreation through onSaveInstanceState and onCreate.
 */
package tj.takom.salom.activities.settings;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ApiMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.chat.ChatTextView;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ViewAnimations;
import unnamed.ViewUtils;

public class EditEmailActivity extends BaseActivity {
    public static final String TAG = EditEmailActivity.class.getSimpleName();

    public String currentEmail = null;
    /**
     * Set from the "code" reply and sent back with "validate"; null until that first reply arrives
     * or is restored.
     */
    public String codeId = null;
    public String userCode = null;
    public String actionTitle;
    /**
     * Built in onCreate and read by the menu handler and by onSaveInstanceState.
     */
    public AppCompatEditText emailInput, codeInput;

    /**
     * The success dialog's only button: it closes the dialog and then the whole activity.
     */
    private void onSuccessDialogOk(DialogInterface dialog, int i)
    {
        dialog.dismiss();
        finish();
    }

    /**
     * action is the value that sendChangeEmail sent, carried through the callback lambda, so
     * "code" and "validate" replies can be told apart here.
     */
    private void handleResponse(WSObjects.WSObject result, String action)
    {
        // The progress dialog is closed first, whatever the outcome, because sendChangeEmail made
        // it non-cancelable.
        progressDialog.dismiss();

        // Any reply that is not a ChangeEmail result falls to the else branch and is cast to a
        // WSError.
        if (result instanceof ApiMethods.Request.ChangeEmail.Result)
        {
            ApiMethods.Request.ChangeEmail.Result changeEmail = (ApiMethods.Request.ChangeEmail.Result) result;
            if (action.equals("code"))
            {
                codeId = changeEmail.codeId;

                // Reveals the code step: the field slides in, and the surrounding box, which
                // onCreate hid with the field, is shown too.
                ViewAnimations.slideInFromRight(this, codeInput);
                codeInput.setVisibility(View.VISIBLE);
                ((View) codeInput.getParent().getParent()).setVisibility(View.VISIBLE);

                ViewUtils.showAlertDialog(this, getString(R.string.email_address), getString(R.string.sended_email), false);
            }
            else
            {
                // Requests the profile again without waiting for its reply; the success dialog
                // below is shown at once.
                WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile, new AccountMethods.Request.GetProfile(null));

                ViewUtils.createDialogBuilder(this, getString(R.string.email_address), getString(R.string.success_add_email))
                        .setNegativeButton(R.string.ok, (dialog1, i) -> onSuccessDialogOk(dialog1, i))
                        .create().show();

            }
        }
        else
        {
            WSObjects.WSError error = (WSObjects.WSError) result;
            // Falls back to the generic retry message; only the "email exists" and "invalid code"
            // ids get their own text.
            int errorMsgId = R.string.request_error_repeat;
            if (error.id == ApiMethods.Request.ChangeEmail.Error.errorEmailExists)
                errorMsgId = R.string.existing_email;
            else if (error.id == ApiMethods.Request.ChangeEmail.Error.invalidCode)
                errorMsgId = R.string.error_confirm_code;

            ViewUtils.showAlertDialog(this, getString(R.string.email), getString(errorMsgId), false);
        }
    }

    /**
     * runOnUiThread runs the handler at once if already on the UI thread and posts it otherwise,
     * so the view and dialog calls in handleResponse happen on the main thread.
     */
    private void postResponse(String action, WSObjects.WSObject result)
    {
        runOnUiThread(()-> handleResponse(result, action));
    }

    public final boolean isValidEmail(String email) {
        final String REGEX =
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return Pattern.matches(REGEX, email);
    }

    /**
     * code is boxed so the "code" step can pass null for both codeId and code.
     */
    public void sendChangeEmail(String email, String action, String codeId, Integer code)
    {
        // When the check fails nothing is sent and no progress dialog appears.
        if (ViewUtils.checkServerConnectionOrShowDialog(this))
        {
            // Non-cancelable so the user cannot dismiss the wait; only handleResponse closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChangeEmail, new ApiMethods.Request.ChangeEmail(email, action, codeId, code), result -> postResponse(action, result));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the email field is
        // focusable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scrollView.setVerticalScrollBarEnabled(false);
        // Lets the inner column stretch to the full screen height when its content is shorter.
        scrollView.setFillViewport(true);
        setContentView(scrollView);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setupToolbar(getString(R.string.email_address), true);

        LinearLayout linearLayout = new LinearLayout(this);
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);



        /** Create ImageView */
        ImageView icon = new ImageView(this);
        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(AppController.scaleCeil(100), AppController.scaleCeil(100));
        iconLayout.gravity = Gravity.CENTER_HORIZONTAL;
        iconLayout.setMargins(0, AppController.scaleCeil(30), 0, 0);
        linearLayout.addView(icon, iconLayout);
        icon.setAdjustViewBounds(true);
        icon.setImageResource(R.drawable.change_email);

        /** Create EditText for entering email */
        TextInputLayout emailLayout = new TextInputLayout(this);
        emailLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        LinearLayout.LayoutParams emailInputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emailInputLayoutParams.setMargins(0, AppController.scaleCeil(20), 0, 0);
        linearLayout.addView(emailLayout, emailInputLayoutParams);
        emailLayout.setHint(getString(R.string.your_email));
        emailLayout.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), 0);

        emailInput = new AppCompatEditText(this);
        emailLayout.addView(emailInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emailInput.setFocusableInTouchMode(true);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setSingleLine();
        emailInput.setHintTextColor(theme.getColor("key_tamosColor"));
        emailInput.setTextColor(theme.getColor("key_rowTextBlack"));
        emailInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        /** Create EditText for entering confirm code */
        TextInputLayout codeLayout = new TextInputLayout(this);
        codeLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        LinearLayout.LayoutParams codeInputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        codeInputLayoutParams.setMargins(0, AppController.scaleCeil(20), 0, 0);
        linearLayout.addView(codeLayout, codeInputLayoutParams);
        codeLayout.setHint(getString(R.string.confirm_code));
        codeLayout.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), 0);

        codeInput = new AppCompatEditText(this);
        codeLayout.addView(codeInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        codeInput.setEnabled(true);
        codeInput.setSingleLine();
        // A numeric keyboard alone does not guarantee a parsable value, so the menu handler still
        // catches NumberFormatException.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Stays hidden until a "code" response supplies a codeId. Its box is hidden too: a box
        // with a hidden field re-lays itself out on every frame.
        codeInput.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);



        /** Create information textView */
        TextView info = new ChatTextView(EditEmailActivity.this);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(info, infoParams);
        info.setGravity(Gravity.CENTER);
        int padding = AppController.scaleCeil(20);
        info.setPadding(padding, padding, padding, padding);
        info.setTextColor(AppController.getColorRes(R.color.color_for_content_text));
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N); older
        // devices use the deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            info.setText(Html.fromHtml(getString(R.string.add_email_text), Html.FROM_HTML_MODE_COMPACT));
        else 
            //noinspection deprecation
            info.setText(Html.fromHtml(getString(R.string.add_email_text)));



        // actionTitle must be set here, before the options menu is built, because
        // onCreateOptionsMenu reads it as the action label: "change" when the account already has
        // an address, "add" otherwise.
        currentEmail = AccountStore.getInstance().getEmail();
        if (currentEmail != null) {
            emailInput.setText(currentEmail);
            actionTitle = getString(R.string.change);
        }
        else
            actionTitle = getString(R.string.add);

        // A saved address replaces the account address just filled in. A non-null codeId means the
        // code step was reached, so the code field and its box are shown again without the slide
        // animation.
        if (savedInstanceState != null) {
            codeId = savedInstanceState.getString("KEY_CODE_ID");
            userCode = savedInstanceState.getString("KEY_USER_CODE");
            String savedEmail = savedInstanceState.getString("KEY_EMAIL");
            if (savedEmail != null)
                emailInput.setText(savedEmail);
            if (codeId != null) {
                codeInput.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 101 is the one onOptionsItemSelected checks; the item is always shown in the
        // toolbar with a tinted check icon.
        menu.add(Menu.NONE, 101, 0, actionTitle).setTitle(actionTitle)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp));
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == 101) {
            // Trimmed before validation and before sending, so surrounding spaces never reach the
            // server.
            String email = emailInput.getText().toString().trim();

            // While the code field is shown, the entered code is validated; otherwise a code is requested
            if (codeInput.getVisibility() == View.VISIBLE) {
                // An empty code sets an "enter code" error on the field and sends nothing.
                if (codeInput.getText().toString().trim().length() > 0) {
                    Integer code;
                    try {
                        // A value past Integer.MAX_VALUE, such as "99999999999", throws and shows
                        // the confirm-code error; leading zeros are dropped, so "0042" is sent as
                        // 42.
                        code = Integer.parseInt(codeInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        codeInput.setError(getResources().getString(R.string.error_confirm_code));
                        return true;
                    }
                    // Sends whatever address is in the field now, together with the codeId stored
                    // from the "code" reply.
                    sendChangeEmail(email, "validate", codeId, code);
                }
                else {
                    codeInput.setError(getResources().getString(R.string.enter_code));
                }
            }
            else if (email.length() > 0 && isValidEmail(email)) {
                // The first step carries no codeId and no code.
                sendChangeEmail(email, "code", null, null);
            }
            else {
                emailInput.setError(getResources().getString(R.string.invalid_email));
            }

            // The item counts as handled in every branch, including the error branches.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null values are stored as they are, and onCreate reads them back under the same keys.
        outState.putString("KEY_CODE_ID", codeId);
        outState.putString("KEY_USER_CODE", userCode);
        outState.putString("KEY_EMAIL", emailInput.getText().toString());
    }
}
