/*
 * Lets the user name a new role for a channel and choose which of a given list of permissions it
 * grants, then sends a channel update that adds the role. launch passes the channel id and
 * permission codes as intent extras. onCreate resolves the channel, builds the whole layout in
 * code and starts with every listed permission switched on. The name watcher and the permission
 * switches update nameValid and selectedPermissions and call invalidateOptionsMenu, so
 * onCreateOptionsMenu offers the save item only while both are acceptable. Save calls
 * sendCreateRequest, whose reply is moved to the UI thread and handled by handleUpdateResult,
 * which either closes the screen or shows a dialog that may resend.
 */
package tj.takom.salom.activities.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.chat.ChatEditText;
import tj.takom.salom.widgets.rows.RowPermissionItem;

import unnamed.BaseActivity;
import unnamed.BlockManager;
import unnamed.ChatManager;
import unnamed.Channel;
import unnamed.ViewUtils;

public class CreateRoleActivity extends BaseActivity {
    public Channel channel;
    public ChatEditText roleNameInput;
    public TextView errorText;
    /**
     * Codes of the permissions currently switched on. It starts as a copy of the launch list, and
     * each switch adds or removes its own code. What it holds at send time becomes the new role's
     * permissions.
     */
    public ArrayList<Integer> selectedPermissions = new ArrayList<>();
    /**
     * True only when the typed name has at least three characters and passes isValidRoleName; it
     * gates the save menu item.
     */
    public boolean nameValid = false;
    /**
     * Cleared at the start of every send and set only for timeout or unrecognized errors, so the
     * dialog's OK button resends just in those cases.
     */
    public boolean retryable = false;

    /**
     * The list is stored as a serializable extra and read back in onCreate with
     * getIntegerArrayListExtra under the same key.
     */
    public static void launch(Activity activity, String channelId, ArrayList<Integer> permissions) {
        Intent intent = new Intent(activity, CreateRoleActivity.class);
        intent.putExtra("EXTRA_CHANNEL_ID", channelId);
        intent.putExtra("EXTRA_PERMISSIONS", permissions);
        activity.startActivity(intent);
    }

    /**
     * Does nothing when the connection check fails. Otherwise it shows progress and sends a
     * single-entry map from role name to permission codes, with a 15000 ms timeout.
     */
    public final void sendCreateRequest(String roleName) {
        retryable = false;
        if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
            progressDialog.show();
            ChannelMethods.Request.ChannelUpdate channelUpdate = new ChannelMethods.Request.ChannelUpdate(channel.getChannelId());
            Map<String, Integer[]> map = new HashMap<>();
            // The array is a snapshot taken at send time, so toggling switches while the request
            // is pending does not change what was sent.
            map.put(roleName, selectedPermissions.toArray(new Integer[selectedPermissions.size()]));
            channelUpdate.rolesAdd = map;
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestChannelUpdate,
                    channelUpdate,
                    15000L,
                    result -> handleResultOnUiThread(roleName, result));
        }
    }

    /**
     * The reply callback is not assumed to run on the main thread, so the handling, which touches
     * dialogs and finishes the activity, is posted with runOnUiThread.
     */
    private void handleResultOnUiThread(String roleName, WSObjects.WSObject result) {
        runOnUiThread(() -> handleUpdateResult(result, roleName));
    }

    private void handleUpdateResult(WSObjects.WSObject result, String roleName) {
        progressDialog.dismiss();
        // A ChannelUpdate result means the role was added: a toast is shown and the screen closes.
        // Any other reply is treated as a WSError.
        if (result instanceof ChannelMethods.Request.ChannelUpdate.Result) {
            Toast.makeText(this, R.string.new_role_created, Toast.LENGTH_LONG).show();
            finish();
        } else {
            WSObjects.WSError err = (WSObjects.WSError) result;
            int message;
            // Permission and role-exists errors get their own messages and are not retryable. Id
            // -2 shows the timeout message, and every other id shows a generic server error. Both
            // of these set retryable.
            if (err.id.intValue() == ChannelMethods.Request.ChannelUpdate.Error.manageRolePermError)
                message = R.string.you_havnt_permission;
            else if (err.id.intValue() == ChannelMethods.Request.ChannelUpdate.Error.roleAddNotFound)
                message = R.string.role_exist;
            else if (err.id.intValue() == -2) {
                message = R.string.request_timeout;
                retryable = true;
            } else {
                message = R.string.server_error;
                retryable = true;
            }
            // A screen closed while the request was out can show no dialog.
            if (isFinishing() || isDestroyed()) return;
            AlertDialog.Builder dialog = ViewUtils.createDialogBuilder(this, null, getString(message));
            dialog.setNegativeButton(R.string.cancel, (dialog1, which) -> dialog1.dismiss());
            // OK always closes the dialog, but resends with the same role name only when the last
            // error was retryable. Cancel simply closes it.
            dialog.setPositiveButton(R.string.ok, (rdialog, which) -> {
                rdialog.dismiss();
                if (retryable)
                    sendCreateRequest(roleName);
            });
            // Kept in the inherited field so onDestroy can dismiss a dialog that is still showing.
            this.alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chatId = getIntent().getStringExtra("EXTRA_CHANNEL_ID");
        ArrayList<Integer> permissions = getIntent().getIntegerArrayListExtra("EXTRA_PERMISSIONS");
        // Missing extras close the screen before any view is built, so no later code has to handle
        // a null list.
        if (chatId == null || permissions == null) {
            finish();
            return;
        }
        // The id must match a chat ChatManager already knows. Otherwise the screen closes, which
        // keeps channel non-null for the rest of the activity.
        channel = ChatManager.getInstance().findChat(chatId);
        if (channel == null) {
            finish();
            return;
        }
        setupToolbar(getString(R.string.add_new_role), true);
        Typeface tf = ViewUtils.getRobotoTypeface();
        // p5 holds the larger scaled spacing (10) used for card padding. sp10 holds the smaller
        // one (5) used for text margins.
        int p5 = AppController.scaleCeil(10F);
        int sp10 = AppController.scaleCeil(5F);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFitsSystemWindows(false);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, ViewUtils.createFrameMatchParams());
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout, -1, -1);
        CardView roleNameCard = new CardView(this);
        LinearLayout.LayoutParams params = ViewUtils.createWrapHeightLinear();
        params.setMargins(0, p5, 0, 0);
        linearLayout.addView(roleNameCard, params);
        roleNameCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        roleNameCard.setRadius(0);
        roleNameCard.setContentPadding(p5, p5, p5, p5);
        roleNameCard.setCardElevation(AppController.scaleCeil(1f));
        LinearLayout vertLayout = new LinearLayout(this);
        vertLayout.setOrientation(LinearLayout.VERTICAL);
        roleNameCard.addView(vertLayout, ViewUtils.createWrapHeightParams());
        LinearLayout horiLayout = new LinearLayout(this);
        horiLayout.setOrientation(LinearLayout.HORIZONTAL);
        vertLayout.addView(horiLayout, ViewUtils.createWrapHeightLinear());
        TextView at = new TextView(this);
        horiLayout.addView(at, ViewUtils.createWrapContentLinearParams());
        at.setTypeface(tf);
        // The "@" is only a visual prefix. The user never types it; it is prepended when the
        // request is built.
        at.setText("@");
        at.setTextColor(theme.getColor("key_tamosColor"));
        at.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        TextInputLayout inputLayout = new TextInputLayout(this);
        inputLayout.setDefaultHintTextColor(ViewUtils.createGreyColorStateList());
        params = ViewUtils.createWrapHeightLinear();
        params.weight = 1;
        horiLayout.addView(inputLayout, params);
        inputLayout.setHint(getString(R.string.role_name));
        roleNameInput = new ChatEditText(this);
        inputLayout.addView(roleNameInput, -1, -2);
        roleNameInput.setTextColor(theme.getColor("key_rowTextBlack"));
        roleNameInput.setHintTextColor(theme.getColor("key_greyColor"));
        roleNameInput.setSingleLine(true);
        // Caps the typed part at 32 characters, so the sent name, with the added "@", is at most
        // 33.
        roleNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        roleNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error line is hidden first and shown again only when a rule fails. For
                // example, "ab" is allowed but too short (rolename_min), "abc" sets nameValid,
                // "a-b" is rejected (rolename_invalid), and empty text just clears nameValid with
                // no message.
                String typed = s.toString();
                errorText.setVisibility(View.GONE);
                if (typed.length() > 0) {
                    nameValid = false;
                    if (isValidRoleName(typed)) {
                        if (typed.length() > 2) {
                            nameValid = true;
                        }
                        else {
                            errorText.setText(R.string.rolename_min);
                            errorText.setTextColor(Color.RED);
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        errorText.setText(R.string.rolename_invalid);
                        errorText.setTextColor(Color.RED);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    nameValid = false;
                }
                // Rebuilds the menu so the save item appears or disappears with the new validity.
                invalidateOptionsMenu();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher above refers to this field. It is assigned before any text can change, so
        // the watcher never sees it null.
        errorText = new TextView(this);
        params = ViewUtils.createWrapHeightLinear();
        params.setMargins(sp10, sp10, sp10, sp10);
        vertLayout.addView(errorText, params);
        errorText.setTypeface(tf);
        errorText.setVisibility(View.GONE);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TextView label = new TextView(this);
        linearLayout.addView(label, ViewUtils.createWrapHeightLinear());
        label.setTypeface(tf);
        label.setPadding(p5, sp10, p5, sp10);
        label.setText(R.string.create_role_desc);
        label.setTextColor(theme.getColor("key_greyColor"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        CardView permissionsCard = new CardView(this);
        params = ViewUtils.createWrapHeightLinear();
        params.setMargins(0, p5, 0, sp10);
        linearLayout.addView(permissionsCard, params);
        permissionsCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        permissionsCard.setCardElevation(AppController.scaleCeil(1f));
        permissionsCard.setRadius(0);
        LinearLayout permissionsLayout = new LinearLayout(this);
        permissionsCard.addView(permissionsLayout, -1, -2);
        permissionsLayout.setOrientation(LinearLayout.VERTICAL);
        TextView permLabel = new TextView(this);
        permissionsLayout.addView(permLabel, -1, -2);
        permLabel.setTypeface(tf);
        permLabel.setText(R.string.permission);
        permLabel.setTextColor(theme.getColor("key_tamosColor"));
        permLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        permLabel.setPadding(p5, sp10, p5, 0);
        LinearLayout permissionsList = new LinearLayout(this);
        permissionsLayout.addView(permissionsList, -1, -2);
        permissionsList.setOrientation(LinearLayout.VERTICAL);
        // Each launch permission gets one row, is added to selectedPermissions, and starts
        // switched on.
        for (Integer permission : permissions) {
            selectedPermissions.add(permission);
            final RowPermissionItem permissionRow = new RowPermissionItem(this);
            permissionsList.addView(permissionRow, -1, -2);
            permissionRow.titleView.setText(BlockManager.getPermissionTitle(this, permission.intValue()));
            // Checked before the listener is attached, so this initial state does not trigger
            // onPermissionToggled and add a duplicate entry.
            permissionRow.setChecked(true);
            permissionRow.switchView.setOnCheckedChangeListener((v, isChecked) ->
                    onPermissionToggled(permission, v, isChecked));
            // Tapping anywhere on the row flips the switch, which runs the same listener as
            // touching the switch directly.
            permissionRow.setOnClickListener((view -> {
                permissionRow.switchView.toggle();
            }));
        }
    }

    /**
     * Accepts one or more ASCII letters, digits, underscores or dots, for example "mods.team_1".
     * An empty string, spaces, "-" or non-ASCII letters fail. Minimum length is checked by the
     * caller.
     */
    public boolean isValidRoleName(String roleName) {
        return roleName.matches("^[a-zA-Z0-9_.]+$");
    }

    private void onPermissionToggled(Integer permission, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedPermissions.add(permission);
        } else {
            // The argument is an Integer object, so this is remove(Object): it drops the first
            // equal code, not the element at that index.
            selectedPermissions.remove(permission);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 5 is added only while at least one permission is on and the name is valid. With
        // every switch off, saving is impossible.
        if (selectedPermissions.size() > 0 && nameValid) {
            menu.add(0, 5, 0, R.string.save)
                    .setIcon(ImageUtils.getActionBarTintedDrawable(R.drawable.ic_done_black_24dp))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog that is still showing so it is not left attached to a destroyed
        // window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Id 5 is the save item added in onCreateOptionsMenu.
        if (id == 5) {
            // The typed text gets the "@" shown in the layout, so "mods" is sent as "@mods".
            String roleName = "@" + roleNameInput.getText().toString().trim();
            // The request goes out only when the chat is a channel with an id. Otherwise the tap
            // does nothing beyond the default handling.
            if (channel.isChannel() && channel.getChannelId() != null) {
                sendCreateRequest(roleName);
            }
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
