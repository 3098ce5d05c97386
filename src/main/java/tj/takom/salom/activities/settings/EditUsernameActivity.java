/*
 * Lets the user of the current account choose a new username and save it to the server through the
 * WebSocket client. onCreate builds the views in code and loads the stored username. It then
 * attaches a text watcher that validates each edit. For a new name of five to twenty allowed
 * characters, the watcher asks the server whether the name is taken. The usernameAvailable flag is
 * set by the watcher and by the check reply, and it decides whether the save item appears in the
 * menu. A successful save updates AccountStore and closes the screen; a failed save shows a dialog
 * whose OK button sends the same name again.
 */
package tj.takom.salom.activities.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;

import unnamed.BaseActivity;
import unnamed.ProfileRecord2;
import unnamed.ViewUtils;
import unnamed.AccountStore;

public class EditUsernameActivity extends BaseActivity {
    public EditText usernameInput;
    /**
     * Drives the visibility of the save menu item. It is also true when the field is empty, so an
     * empty username can be saved.
     */
    public boolean usernameAvailable = false;
    public TextView statusText;
    /**
     * Account record taken from AccountStore in onCreate and closed in onDestroy while it is still
     * valid.
     */
    public ProfileRecord2 account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface robotoTypeface = ViewUtils.getRobotoTypeface();
        int padding = AppController.scaleCeil(10f);
        int topMargin = AppController.scaleCeil(5f);

        ScrollView root = new ScrollView(this);
        root.setLayoutParams(ViewUtils.createFrameMatchParams());
        root.setVerticalScrollBarEnabled(false);
        root.setFillViewport(true);
        setContentView(root);
        root.setBackgroundColor(theme.getColor("key_mainBackground"));

        setupToolbar(getString(R.string.username), true);

        LinearLayout content = new LinearLayout(this);
        root.addView(content, ViewUtils.createFrameMatchWidthParams());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setFocusableInTouchMode(true);
        content.setFocusable(true);

        CardView inputCard = new CardView(this);
        LinearLayout.LayoutParams cardParams = ViewUtils.createWrapHeightLinear();
        cardParams.setMargins(0, padding, 0, 0);
        content.addView(inputCard, cardParams);
        inputCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        inputCard.setRadius(0f);
        inputCard.setContentPadding(padding, padding, padding, padding);
        inputCard.setCardElevation(AppController.scaleCeil(1f));

        LinearLayout inputLayout = new LinearLayout(this);
        inputCard.addView(inputLayout, ViewUtils.createWrapHeightParams());
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setFocusableInTouchMode(true);
        inputLayout.setFocusable(true);

        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.addView(rowLayout, ViewUtils.createWrapHeightParams());

        TextView atSign = new TextView(this);
        rowLayout.addView(atSign, ViewUtils.createWrapContentLinearParams());
        atSign.setTypeface(robotoTypeface);
        atSign.setText("@");
        atSign.setTextColor(theme.getColor("key_tamosColor"));
        atSign.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

        usernameInput = new EditText(this);
        LinearLayout.LayoutParams inputParams = ViewUtils.createWrapHeightLinear();
        inputParams.weight = 1f;
        rowLayout.addView(usernameInput, inputParams);
        usernameInput.setSingleLine(true);
        usernameInput.setTypeface(robotoTypeface);
        usernameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        // Caps the input at 20 characters. Together with the watcher's length check, only names of
        // 5 to 20 characters reach the server check.
        usernameInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)
        });
        usernameInput.setTextColor(theme.getColor("key_rowTextBlack"));
        usernameInput.setHintTextColor(theme.getColor("key_greyColor"));
        usernameInput.setHint(R.string.username);

        statusText = new TextView(this);
        LinearLayout.LayoutParams statusParams = ViewUtils.createWrapHeightLinear();
        statusParams.setMargins(topMargin, topMargin, topMargin, topMargin);
        content.addView(statusText, statusParams);
        statusText.setTypeface(robotoTypeface);
        // The status line stays hidden until the watcher or a check reply has a message to show.
        statusText.setVisibility(View.GONE);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        TextView description = new TextView(this);
        LinearLayout.LayoutParams descParams = ViewUtils.createWrapHeightLinear();
        descParams.setMargins(padding, padding, padding, padding);
        content.addView(description, descParams);
        description.setTypeface(robotoTypeface);
        description.setGravity(Gravity.CENTER);
        description.setTextColor(theme.getColor("key_greyColor"));
        description.setText(R.string.username_desc);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

        // loadCurrentUsername runs before the text watcher is attached, so filling in the stored
        // name does not start a server check.
        account = AccountStore.getInstance().getAccount();
        if (account != null) {
            loadCurrentUsername();
        } else {
            finish();
        }

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                statusText.setVisibility(View.GONE);

                // Example traces: "ab.c" passes the pattern but has 4 characters, so the
                // minimum-length message shows. "ab.cd" is sent for checking. "ab-cd" fails the
                // pattern. A name equal to currentUsername is not checked and leaves save hidden.
                if (text.length() > 0) {
                    usernameAvailable = false;
                    if (isValidUsername(text)) {
                        if (text.length() > 4) {
                            if (currentUsername == null || !currentUsername.equals(text)) {
                                checkUsername(text);
                            } else {
                                usernameAvailable = false;
                            }
                        } else {
                            statusText.setText(R.string.username_min);
                            statusText.setTextColor(Color.RED);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        statusText.setText(R.string.username_invalid);
                        statusText.setTextColor(Color.RED);
                        statusText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Empty input counts as available, so save appears. Saving then sends an empty
                    // name, which onSetProfileResult stores locally as null.
                    usernameAvailable = true;
                }
                // Rebuilds the menu so the save item follows the new value of usernameAvailable.
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 5 is the one matched in onOptionsItemSelected. It is visible only while
        // usernameAvailable is true.
        menu.add(0, 5, 0, R.string.save)
                .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
                .setVisible(usernameAvailable)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (account != null && account.isValid()) {
            account.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 5) {
            // The trimmed text is sent only when the connection check passes. The click is
            // reported as handled either way.
            if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
                saveUsername(usernameInput.getText().toString().trim());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the account's username into currentUsername and the input field, turning a null name
     * into an empty field. Does nothing if the account or its user is null.
     */
    public final void loadCurrentUsername() {
        if (account != null && account.getUser() != null) {
            String username = account.getUser().getUsername();
            currentUsername = username;
            usernameInput.setText(username == null ? "" : username);
        }
    }

    /**
     * Name loaded at start. The watcher compares against it to skip checking an unchanged name.
     */
    public String currentUsername = null;

    /**
     * Checks the connection again, so retries from the error dialog also pass through it. The
     * callback captures newUsername, so the result handling and any retry use exactly the value
     * that was sent. The timeout is 10000 ms.
     */
    public final void saveUsername(String newUsername) {
        if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
            progressDialog.show();

            // Only the username argument is filled; the other three are passed as null.
            AccountMethods.Request.SetProfile request = new AccountMethods.Request.SetProfile(
                    newUsername,
                    null, null, null);

            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestSetProfile,
                    request,
                    10000L,
                    result -> onSetProfileResponse(newUsername, result));
        }
    }

    private void onSetProfileResponse(String username, final WSObjects.WSObject result) {
        // Moves to the UI thread because the result handler dismisses dialogs, touches views and
        // finishes the activity.
        runOnUiThread(() -> onSetProfileResult(result, username));
    }

    private void onSetProfileResult(WSObjects.WSObject result, String username) {
        progressDialog.dismiss();

        if (result instanceof AccountMethods.Request.SetProfile.Result) {
            // A SetProfile.Result means success. An empty name is stored as null in AccountStore
            // before the toast and finish.
            AccountStore.getInstance().updateUsername(TextUtils.isEmpty(username) ? null : username);
            Toast.makeText(this, R.string.username_updated, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Any other reply is cast to WSError. An id of -2 selects the timeout text, and every
            // other id selects the generic server error.
            AlertDialog.Builder builder = ViewUtils.createAlertBuilder(this, null,
                    ((WSObjects.WSError) result).id == -2
                            ? getString(R.string.request_timeout)
                            : getString(R.string.server_error));
            // OK sends the same username again through onSaveConfirmed and saveUsername.
            builder.setPositiveButton(R.string.ok,
                    (dialogInterface, i) -> onSaveConfirmed(username, dialogInterface, i));
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void onSaveConfirmed(String username, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        saveUsername(username);
    }

    /**
     * The whole string must be one or more ASCII letters, digits, underscores or periods. For
     * example, "john.doe_1" passes and "john-doe" fails.
     */
    public boolean isValidUsername(String username) {
        return username.matches("^[a-zA-Z0-9_.]+$");
    }

    /**
     * Shows a grey "checking" status, then sends CheckUsername with a 10000 ms timeout. The reply
     * is tagged with the name it was sent for.
     */
    public final void checkUsername(String username) {
        statusText.setText(R.string.checking_username);
        statusText.setTextColor(theme.getColor("key_greyColor"));
        statusText.setVisibility(View.VISIBLE);

        AccountMethods.Request.CheckUsername request =
                new AccountMethods.Request.CheckUsername(username);

        WebSocketClient.getInstance().sendRequest(
                ProtocolMethods.requestCheckUsername,
                request,
                10000L,
                result -> onCheckUsernameResponse(username, result));
    }

    private void onCheckUsernameResponse(String username, final WSObjects.WSObject result) {
        runOnUiThread(() -> onCheckUsernameResult(result, username));
    }

    private void onCheckUsernameResult(WSObjects.WSObject result, String username) {
        progressDialog.dismiss();
        // Drops replies for a name that is no longer in the field. For example, after typing
        // "alice" and then "alice1", a late answer for "alice" changes nothing.
        if (!username.equals(usernameInput.getText().toString())) {
            return;
        }

        if (result instanceof AccountMethods.Request.CheckUsername.Result) {
            // A taken name shows in red and leaves save hidden. A free name sets
            // usernameAvailable, shows a green message and refreshes the menu.
            if (((AccountMethods.Request.CheckUsername.Result) result).exists) {
                statusText.setText(R.string.username_taken);
                statusText.setTextColor(Color.RED);
                statusText.setVisibility(View.VISIBLE);
            } else {
                usernameAvailable = true;
                statusText.setText(String.format("%s %s", username, getString(R.string.is_available)));
                statusText.setTextColor(Color.rgb(65, 181, 129));
                statusText.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
            }
        } else {
            // Any other reply shows the retry message in red. The status line is already visible
            // from checkUsername.
            statusText.setTextColor(Color.RED);
            statusText.setText(R.string.request_error_repeat);
        }
    }
}
