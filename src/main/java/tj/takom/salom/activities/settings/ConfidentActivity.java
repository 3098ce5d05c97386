/*
 * Builds, entirely in code, a scrolling settings screen with cards for blocked users, sessions and
 * passcode, per-feature privacy choices, contact sync and deletion, the account auto-delete
 * period, and account deletion. onCreate builds every view and then calls updateAutoDeleteRow,
 * which fills the auto-delete row from AccountStore, and requestPrivacy, which asks the server
 * over WebSocketClient for the privacy settings. Each server reply is passed to runOnUiThread
 * before it touches views; successful results update the rows and, for auto-delete, are written
 * back to AccountStore. The fields selectedDeleteIndex, privacy and contactsSynced carry state
 * between dialogs, click handlers and these callbacks.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ContactMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import tj.takom.salom.R;
import tj.takom.salom.activities.lock.EditLockActivity;
import tj.takom.salom.activities.lock.LockActivity;
import tj.takom.salom.activities.lock.SettingsLockActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowProfileItem;
import tj.takom.salom.widgets.rows.RowSettingsItem;

import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ChatManager;
import unnamed.MessageRecord;
import unnamed.ProfileRecord2;
import unnamed.TypedModelBase;
import unnamed.ViewUtils;

public class ConfidentActivity extends BaseActivity {

    public static final String TAG = ConfidentActivity.class.getSimpleName();;
    /**
     * Request code for the contacts permission request in syncContacts; onActivityResult checks
     * for it before retrying the sync.
     */
    public final int syncRequestCode = 9595;
    public Activity activity = this;
    public boolean pendingFlag = false;
    /**
     * Set to true only by syncContacts once a sync has started. While it is true, delete-all is
     * refused and the sync switch no longer requests a sync.
     */
    public boolean contactsSynced = false;
    /**
     * Index into the items array built by updateAutoDeleteRow, where the last index means
     * disabled. The dialog's choice listener and updateAutoDeleteRow write it, and
     * onAutoDeleteConfirmed reads it.
     */
    public int selectedDeleteIndex = 0;

    public RowProfileItem autoDeleteItem;
    public CardView autoDeleteCard;
    public TextView autoDeleteDesc;
    public RowProfileItem callsItem, smsItem, paymentItem, groupsItem;
    /**
     * Last successful GetPrivacy result. It stays null until a reply arrives, and
     * applyPrivacy(null) leaves a previous value in place.
     */
    public ChannelMethods.Request.GetPrivacy.Result privacy;

    public final void updateAutoDeleteRow() {

        TypedModelBase settings = AccountStore.getInstance().getSettings();
        ProfileRecord2 profile = AccountStore.getInstance().getAccount();

        // Without settings, its getThirdType() record or an account, there is nothing to list, so
        // the whole auto-delete card and its description are hidden and the row gets no click
        // listener.
        if (settings == null || settings.getThirdType() == null || profile == null) {
            autoDeleteCard.setVisibility(View.GONE);
            autoDeleteDesc.setVisibility(View.GONE);
            return;
        }

        MessageRecord autoDelete = settings.getThirdType();
        // There is one slot per server option plus one extra slot for the disabled entry. For
        // example, options [30, 180, 365] give four labels: "1 month", "6 month", "1 year" and
        // disabled at index 3.
        String[] items = new String[autoDelete.getItems().size() + 1];

        for (int i = 0; i < autoDelete.getItems().size(); i++) {
            int errItem = autoDelete.getItems().get(i);
            // Picks the option equal to the account's getMaxLength(). If several match, the last
            // one wins. If none match, the previous index stays, which starts at 0.
            if (profile.getMaxLength() == errItem) {
                selectedDeleteIndex = i;
            }
            items[i] = formatAutoDelete(errItem);
        }

        // The last choice turns auto-delete off
        items[items.length - 1] = getString(R.string.disabled);

        // A getMaxLength() of 0 selects the trailing disabled entry and overrides any match found
        // in the loop.
        if (profile.getMaxLength() == 0) {
            selectedDeleteIndex = items.length - 1;
        }

        // The row reads "disabled" whenever isBlocked() (the stored auto-delete flag) is false,
        // whatever index is selected.
        autoDeleteItem.setText(profile.isBlocked() ? items[selectedDeleteIndex] : getString(R.string.disabled));
        // The listener keeps the items array and the records read in this call, so the dialog
        // shows them until this method runs again.
        autoDeleteItem.setOnClickListener((view) -> showAutoDeleteDialog(items, autoDelete, profile, view));
    }

    private void showAutoDeleteDialog(String[] items, MessageRecord autoDelete,
                                      ProfileRecord2 profile, View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_account_auto);
        // Tapping a choice only records the index; nothing is sent until OK. Cancel leaves
        // selectedDeleteIndex at the last tapped choice, so reopening the dialog preselects it.
        builder.setSingleChoiceItems(items, selectedDeleteIndex, this::onDeleteChoiceSelected);

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            onAutoDeleteConfirmed(autoDelete, profile, dialog, which);
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        // The dialog is stored in the dialog field so onDestroy can dismiss it if it is still
        // showing.
        dialog = builder.create();
        dialog.show();
    }

    private void onDeleteChoiceSelected(DialogInterface dialog, int which) {
        selectedDeleteIndex = which;
    }

    private void onAutoDeleteConfirmed(MessageRecord autoDelete,
                                       ProfileRecord2 profile, DialogInterface dialog, int which) {
        dialog.dismiss();

        // An index below the option count is a real period and is sent as enabled. Otherwise it is
        // the disabled entry: with 3 options, index 3 sends (0, false), but only when isBlocked()
        // is true. When isBlocked() is already false, nothing is sent.
        if (selectedDeleteIndex < autoDelete.getItems().size()) {
            Integer value = autoDelete.getItems().get(selectedDeleteIndex);
            requestAutoDelete(value, true);
        } else if (profile.isBlocked()) {
            requestAutoDelete(0, false);
        }
    }

    public final void requestAutoDelete(int errorCode, boolean value) {

        // Without a server connection, the helper shows its own dialog and no request or progress
        // indicator starts.
        if (!ViewUtils.checkServerConnectionOrShowDialog(this)) {
            return;
        }

        // Returns without a request when errorCode already equals the account's getMaxLength(),
        // whatever value is. This path reads getAccount() without a null check; the dialog reaches
        // here only after updateAutoDeleteRow found an account.
        if (errorCode == AccountStore.getInstance().getAccount().getMaxLength()) {
            return;
        }

        // The progress dialog opened here is dismissed in onAutoDeleteResult once the reply is
        // handled.
        progressDialog.show();

        AccountMethods.Request.SetAutoDelete request =
                new AccountMethods.Request.SetAutoDelete(errorCode, value);

        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetAutoDelete, request,
                (res) -> onAutoDeleteResponse(value, errorCode, res));
    }

    private void onAutoDeleteResponse(boolean value, int errorCode, WSObjects.WSObject ws) {
        // The reply callback posts the work to the UI thread because the result handler changes
        // views.
        runOnUiThread(() -> onAutoDeleteResult(ws, value, errorCode));
    }

    private void onAutoDeleteResult(WSObjects.WSObject ws, boolean value, int errorCode) {

        progressDialog.dismiss();

        // Only a SetAutoDelete.Result counts as success. Any other reply leaves the row and
        // AccountStore unchanged and shows a retry error.
        if (ws instanceof AccountMethods.Request.SetAutoDelete.Result) {
            autoDeleteItem.setText(value ? formatAutoDelete(errorCode) : getString(R.string.disabled));
            // The store is updated only after the server confirms, so the row text and the stored
            // state change together.
            AccountStore.getInstance().updateAutoDelete(errorCode, value);
        } else {
            ViewUtils.showAlertDialog(activity, null, getString(R.string.request_error_repeat), false);
        }
    }

    // Turns a period in days into "N years, M months" text
    public final String formatAutoDelete(int value) {

        // Integer division turns days into whole months and drops the remainder. For example, 400
        // becomes 13 and 29 becomes 0, which yields "0" followed by the month string.
        value = value / 30;
        StringBuilder valueStr = new StringBuilder();

        // Twelve months or more are split into years and leftover months. For example, 13 gives "1
        // " + year + ", 1 " + month, while 12 gives only the year part because months is 0. The
        // same unit strings are used for every count.
        if (value >= 12) {
            int years = value / 12;
            int months = value % 12;
            valueStr.append(years).append(" ").append(getString(R.string.year));
            if (months > 0) {
                valueStr.append(", ").append(months).append(" ").append(getString(R.string.month));
            }
        } else {
            valueStr.append(value).append(" ").append(getString(R.string.month));
        }

        return valueStr.toString();
    }

    private void onDeleteContactsClick(View view) {
        showDeleteContactsDialog();
    }

    /**
     * Asks for confirmation before deleting all contacts. After OK, the server must confirm
     * DeleteAll before the local contacts are cleared, and then a follow-up dialog offers to sync
     * again.
     */
    public final void showDeleteContactsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_all_contacts);

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();

            // When there is no connection, the helper shows its own message and the deletion
            // stops.
            if (!ViewUtils.checkServerConnectionOrShowDialog(activity))
                return;

            // Deletion is refused once a sync has started in this activity, and the already-synced
            // message is shown instead.
            if (!contactsSynced) {
                progressDialog.show();
                WebSocketClient.getInstance().sendRequest(
                        ProtocolMethods.requestContactDeleteAll,
                        new ContactMethods.Request.DeleteAll(), (ws) -> {

                            // Any reply other than a DeleteAll.Result is treated as failure, and
                            // the local contacts are not touched.
                            if (ws instanceof ContactMethods.Request.DeleteAll.Result) {

                                ContactsRepository.getInstance().deleteAllContacts(() -> {

                                    runOnUiThread(() -> {
                                        // The repository callback can finish after the user has
                                        // left the screen, so the follow-up dialog is only built
                                        // while the activity is alive.
                                        if (isFinishing() || isDestroyed()) return;
                                        progressDialog.dismiss();
                                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                                        b.setMessage(R.string.contacts_deleted_dialog);
                                        b.setNegativeButton(R.string.cancel, (dialog1, which1) -> {
                                            dialog1.dismiss();
                                        });
                                        b.setPositiveButton(R.string.ok, (dialog1, which1) -> {
                                            // Choosing OK on the follow-up starts syncContacts,
                                            // which asks for the contacts permission first.
                                            syncContacts();
                                        });

                                        // Replacing the dialog field means onDestroy dismisses
                                        // this follow-up rather than the earlier confirmation.
                                        this.dialog = b.create();
                                        this.dialog.show();
                                    });
                                });

                            } else {
                                runOnUiThread(() -> {
                                    if (!isFinishing() && !isDestroyed()) {
                                        progressDialog.dismiss();
                                        ViewUtils.showAlertDialog(activity, null, getString(R.string.request_error_repeat), false);
                                    }
                                });
                            }
                        });

            } else {
                ViewUtils.showAlertDialog(activity, null, getString(R.string.you_synced_contacts), false);
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void onDeleteAccountClick(View view) {
        startActivity(new Intent(activity, PreDeleteActivity.class));
    }

    private void onSetPasswordClick(View view) {
        startActivity(new Intent(activity, SetPasswordActivity.class));
    }

    private void onPasscodeClick(View view) {
         // With a passcode already enabled, LockActivity.start6 receives 96, the code
         // onActivityResult waits for before opening SettingsLockActivity. Otherwise
         // EditLockActivity opens in "new" mode to create a passcode.
         if (AppController.getInstance().isPassEnabled()) {
            LockActivity.start6(this, 96);
        } else {
            EditLockActivity.start(this, "new");
        }
    }

    private void onCallsPrivacyClick(View view) {

        // Before any privacy reply arrives, both values are null and PrivacyActivity is launched
        // with no current setting or ignore list.
        String currCall = this.privacy != null ? this.privacy.callAllowed : null;
        String[] callIgnore = this.privacy != null ? this.privacy.callIgnores : null;

        PrivacyActivity.launch(activity,
                R.string.tab_calls, "call", currCall, callIgnore);
    }

    private void onSmsPrivacyClick(View view) {

        // Same as the calls row, under the "sms" key with the SMS fields.
        String currSms = this.privacy != null ? this.privacy.smsAllowed : null;
        String[] smsIgnore = this.privacy != null ? this.privacy.smsIgnores : null;

        PrivacyActivity.launch(activity, R.string.sms,
                "sms", currSms, smsIgnore);
    }

    private void onPaymentPrivacyClick(View view) {

        // Same as the calls row, under the "payment" key with the payment fields.
        String currPayment = this.privacy != null ? this.privacy.paymentAllowed : null;
        String[] paymentIgnore = this.privacy != null ? this.privacy.paymentIgnores : null;

        PrivacyActivity.launch(activity, R.string.payment,
                "payment", currPayment, paymentIgnore);
    }

    private void onGroupsPrivacyClick(View view) {

        // Same as the calls row, under the "addToGroup" key with the add-to-group fields.
        String currAddGroup = this.privacy != null ? this.privacy.addToGroupAllowed : null;

        String[] addGroupIgn = this.privacy != null ? this.privacy.addToGroupIgnores : null;

        PrivacyActivity.launch(activity, R.string.groups_channels,
                "addToGroup", currAddGroup, addGroupIgn);
    }

    private void onSyncContactsChecked(CompoundButton buttonView, boolean isChecked) {

        // The preference is saved for both on and off. A sync is then requested for either state
        // while contactsSynced is false, and contactsSynced is not set here, so each toggle can
        // request again.
        AppController.getInstance().putBooleanPref("pref_sync_contacts", isChecked);

        if (!contactsSynced) {
            ContactsRepository.getInstance().requestContactsSync(true);
        }
    }

    public final void syncContacts() {
        // The permission check runs first, so the connection check and the sync run only when
        // requestContactsPermission returns true. Otherwise onActivityResult calls back here when
        // it sees syncRequestCode and the permission is held.
        if (ViewUtils.requestContactsPermission(activity, syncRequestCode) &&
                ViewUtils.checkServerConnectionOrShowDialog(activity)) {
            ContactsRepository.getInstance().requestContactsSync(true);
            contactsSynced = true;
            String message = getString(R.string.contact_sync_started);
            ViewUtils.showAlertDialog(activity, null, message, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Three results are handled here: a contacts-permission retry, a RESULT_OK for code 444
        // that reloads privacy, and a passcode check for code 96 that opens the lock settings when
        // the "result" extra is true.
        if (requestCode == syncRequestCode && ViewUtils.hasContactsPermission(this)) {
            syncContacts();
        } else if (requestCode == 444 && resultCode == RESULT_OK) {
            requestPrivacy();
        } else if (requestCode == 96 && resultCode == RESULT_OK && data.getBooleanExtra("result", false)) {
            startActivity(new Intent(this, SettingsLockActivity.class));
        }
    }

    public final void requestPrivacy() {

        // When offline, no request is sent and every privacy row falls back to its default label
        // through applyPrivacy(null).
        if (WebSocketClient.connected) {
            progressDialog.show();
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetPrivacy,
                    new ChannelMethods.Request.GetPrivacy(),
                    (res) -> onPrivacyResponseReceived(res));
        } else {
            applyPrivacy(null);
        }
    }

    private void onPrivacyResponseReceived(WSObjects.WSObject ProtocolResponse) {
        runOnUiThread(() -> onPrivacyResponse(ProtocolResponse));
    }

    private void onPrivacyResponse(WSObjects.WSObject ws) {
        // The reply can arrive after the activity is finishing, so the views are only touched
        // while it is alive. Any reply that is not a GetPrivacy.Result is treated as missing data.
        if (!isFinishing() && !isDestroyed()) {
            progressDialog.dismiss();
            if (ws instanceof ChannelMethods.Request.GetPrivacy.Result) {
                ChannelMethods.Request.GetPrivacy.Result temp = (ChannelMethods.Request.GetPrivacy.Result) ws;
                applyPrivacy(temp);
            } else {
                applyPrivacy(null);
            }
        }
    }

    public final void applyPrivacy(ChannelMethods.Request.GetPrivacy.Result privacy) {

        // A non-null result is stored for the click handlers before the rows are filled. With
        // null, the rows show defaults and this.privacy keeps any earlier result.
        if (privacy != null) {
            this.privacy = privacy;
            setPrivacyValue(callsItem, this.privacy.callAllowed);
            setPrivacyValue(smsItem, this.privacy.smsAllowed);
            setPrivacyValue(paymentItem, this.privacy.paymentAllowed);
            setPrivacyValue(groupsItem, this.privacy.addToGroupAllowed);
        } else {
            setPrivacyValue(callsItem, null);
            setPrivacyValue(smsItem, null);
            setPrivacyValue(paymentItem, null);
            setPrivacyValue(groupsItem, null);
        }
    }

    public final void setPrivacyValue(RowProfileItem callsItem, String privacy) {
        // "contacts" maps to my_contacts and "nobody" maps to nobody. Any other value, null
        // included, maps to all. The parameter can be any of the four privacy rows.
        int value =
                "contacts".equals(privacy) ? R.string.my_contacts :
                "nobody".equals(privacy) ? R.string.nobody : R.string.all;
        callsItem.valueText.setText(value);
    }

    private void onBlockListClick(View view) {
        startActivity(new Intent(activity, BlockListActivity.class));
    }

    private void onSessionsClick(View view) {
        startActivity(new Intent(activity, SessionsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface tf = ViewUtils.getRobotoTypeface();
        // Pixel sizes are computed once and reused for the padding and margins below.
        int dp10 = AppController.scaleCeil(10);
        int dp5 = AppController.scaleCeil(5);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, ViewUtils.createMatchParentParams());

        String title = getResources().getString(R.string.confidentiality);
        setupToolbar(title, true);

        LinearLayout layout = new LinearLayout(this);
        // In these LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        scrollView.addView(layout, -1, -1);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Layout for the 1-pixel full-width dividers between rows, indented 10 units on the left.
        LinearLayout.LayoutParams vp1 = new LinearLayout.LayoutParams(-1, 1);
        vp1.setMargins(dp10, 0, 0, 0);

        CardView cardView = new CardView(this);
        // The same lp object is passed to every card below, so a change to it changes the top
        // margin of all cards.
        LinearLayout.LayoutParams lp = ViewUtils.createWrapHeightLinear();
        lp.setMargins(0, dp10, 0, 0);
        layout.addView(cardView, lp);
        cardView.setCardElevation(AppController.scaleCeil(1));
        cardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout cardLayout = new LinearLayout(this);
        cardView.addView(cardLayout, -1, -2);
        cardLayout.setOrientation(LinearLayout.VERTICAL);

        RowProfileItem blockList = new RowProfileItem(this);
        blockList.setName(getString(R.string.blocked_users));
        blockList.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        blockList.leadingImage.setImageResource(R.drawable.ic_block_list);
        // The count is the size of ChatManager's getUnownedDmChannels() list, read once here and
        // not refreshed while the screen stays open.
        blockList.valueText.setText(String.valueOf(ChatManager.getInstance().getUnownedDmChannels().size()));
        cardLayout.addView(blockList, ViewUtils.createWrapHeightLinear());
        blockList.setOnClickListener(this::onBlockListClick);

        TextView textView = new TextView(this);
        layout.addView(textView, ViewUtils.createWrapHeightLinear());
        textView.setTypeface(tf);
        textView.setText(R.string.description);
        textView.setVisibility(View.GONE);
        textView.setTextColor(theme.getColor("key_greyColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(dp10, dp5, dp10, dp10);

        cardView = new CardView(this);
        layout.addView(cardView, lp);
        cardView.setCardElevation(AppController.scaleCeil(1));
        cardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        cardLayout = new LinearLayout(this);
        cardView.addView(cardLayout, -1, -2);
        cardLayout.setOrientation(LinearLayout.VERTICAL);

        TextView securityText = new TextView(this);
        cardLayout.addView(securityText, ViewUtils.createWrapHeightLinear());
        securityText.setTypeface(tf);
        securityText.setText(R.string.security);
        securityText.setTextColor(theme.getColor("key_tamosColor"));
        securityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        securityText.setPadding(dp10, dp5, dp10, 0);

        RowProfileItem sessions = new RowProfileItem(this);
        sessions.setName(R.string.active_sessions);
        sessions.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        sessions.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(sessions, ViewUtils.createWrapHeightLinear());
        sessions.setOnClickListener(this::onSessionsClick);

        View view = new View(this);
        cardLayout.addView(view, vp1);
        view.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem setPassword = new RowProfileItem(this);
        setPassword.setName(R.string.set_password);
        setPassword.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        setPassword.leadingImage.setVisibility(View.GONE);
        // The set-password row is built and wired but hidden, so it stays invisible unless its
        // visibility is changed.
        setPassword.setVisibility(View.GONE);
        cardLayout.addView(setPassword, ViewUtils.createWrapHeightLinear());
        setPassword.setOnClickListener(this::onSetPasswordClick);

        view = new View(this);
        cardLayout.addView(view, vp1);
        view.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem passcode = new RowProfileItem(this);
        passcode.setName(getString(R.string.passcode_lock));
        passcode.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        passcode.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(passcode, ViewUtils.createWrapHeightLinear());
        passcode.setOnClickListener(this::onPasscodeClick);

        textView = new TextView(this);
        layout.addView(textView, ViewUtils.createWrapHeightLinear());
        textView.setTypeface(tf);
        textView.setText(R.string.sessions_desc);
        textView.setTextColor(theme.getColor("key_greyColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(dp10, dp5, dp10, dp10);

        cardView = new CardView(this);
        layout.addView(cardView, lp);
        cardView.setCardElevation(AppController.scaleCeil(1));
        cardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        cardLayout = new LinearLayout(this);
        cardView.addView(cardLayout, -1, -2);
        cardLayout.setOrientation(LinearLayout.VERTICAL);

        TextView privacyText = new TextView(this);
        cardLayout.addView(privacyText, ViewUtils.createWrapHeightLinear());
        privacyText.setTypeface(tf);
        privacyText.setText(R.string.privacy_settings);
        privacyText.setTextColor(theme.getColor("key_tamosColor"));
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        privacyText.setPadding(dp10, dp5, dp10, 0);

        callsItem = new RowProfileItem(this);
        callsItem.setName(R.string.tab_calls);
        callsItem.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        callsItem.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(callsItem, ViewUtils.createWrapHeightLinear());
        callsItem.setOnClickListener(this::onCallsPrivacyClick);

        view = new View(this);
        cardLayout.addView(view, vp1);
        view.setBackgroundColor(theme.getColor("key_deviderGrey"));

        smsItem = new RowProfileItem(this);
        smsItem.setName(R.string.sms);
        smsItem.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        smsItem.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(smsItem, ViewUtils.createWrapHeightLinear());
        smsItem.setOnClickListener(this::onSmsPrivacyClick);

        view = new View(this);
        cardLayout.addView(view, vp1);
        view.setBackgroundColor(theme.getColor("key_deviderGrey"));

        paymentItem = new RowProfileItem(this);
        paymentItem.setName(R.string.payment);
        paymentItem.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        paymentItem.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(paymentItem, ViewUtils.createWrapHeightLinear());
        paymentItem.setOnClickListener(this::onPaymentPrivacyClick);

        view = new View(this);
        cardLayout.addView(view, vp1);
        view.setBackgroundColor(theme.getColor("key_deviderGrey"));

        groupsItem = new RowProfileItem(this);
        groupsItem.setName(R.string.groups_channels);
        groupsItem.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        groupsItem.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(groupsItem, ViewUtils.createWrapHeightLinear());
        groupsItem.setOnClickListener(this::onGroupsPrivacyClick);

        textView = new TextView(this);
        layout.addView(textView, ViewUtils.createWrapHeightLinear());
        textView.setTypeface(tf);
        textView.setText(R.string.description);
        textView.setVisibility(View.GONE);
        textView.setTextColor(theme.getColor("key_greyColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(dp10, dp5, dp10, dp10);

        cardView = new CardView(this);
        layout.addView(cardView, lp);
        cardView.setCardElevation(AppController.scaleCeil(1));
        cardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        cardLayout = new LinearLayout(this);
        cardView.addView(cardLayout, -1, -2);
        cardLayout.setOrientation(LinearLayout.VERTICAL);

        TextView cont = new TextView(this);
        cardLayout.addView(cont, ViewUtils.createWrapHeightLinear());
        cont.setTypeface(tf);
        cont.setText(R.string.contacts);
        cont.setTextColor(theme.getColor("key_tamosColor"));
        cont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cont.setPadding(dp10, dp5, dp10, 0);

        RowSettingsItem syncItem = new RowSettingsItem(this, true);
        syncItem.setName(R.string.sync_contacts);
        // The stored value is applied before the change listener is attached, so restoring it does
        // not save the preference again or request a sync.
        syncItem.setChecked(AppController.getInstance()
                .getBooleanPref("pref_sync_contacts", true));
        cardLayout.addView(syncItem, ViewUtils.createWrapHeightLinear());
        // A tap on the row calls toggleSwitch, and changes reported through the checked-change
        // listener go to onSyncContactsChecked.
        syncItem.setOnClickListener(v -> syncItem.toggleSwitch());
        syncItem.setOnCheckedChangeListener(this::onSyncContactsChecked);

        view = new View(this);
        cardLayout.addView(view, vp1);
        view.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowProfileItem deleteContacts = new RowProfileItem(this);
        deleteContacts.setName(R.string.delete_sync_contacts);
        deleteContacts.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        deleteContacts.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(deleteContacts, ViewUtils.createWrapHeightLinear());
        deleteContacts.setOnClickListener(this::onDeleteContactsClick);

        textView = new TextView(this);
        layout.addView(textView, ViewUtils.createWrapHeightLinear());
        textView.setTypeface(tf);
        textView.setText(R.string.description);
        textView.setVisibility(View.GONE);
        textView.setTextColor(theme.getColor("key_greyColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(dp10, dp5, dp10, dp10);

        autoDeleteCard = new CardView(this);
        layout.addView(autoDeleteCard, lp);
        autoDeleteCard.setCardElevation(AppController.scaleCeil(1));
        autoDeleteCard.setCardBackgroundColor(theme.getColor("key_blockView"));

        cardLayout = new LinearLayout(this);
        autoDeleteCard.addView(cardLayout, -1, -2);
        cardLayout.setOrientation(LinearLayout.VERTICAL);

        TextView autoDeleteText = new TextView(this);
        cardLayout.addView(autoDeleteText, ViewUtils.createWrapHeightLinear());
        autoDeleteText.setTypeface(tf);
        autoDeleteText.setText(R.string.delete_account_auto);
        autoDeleteText.setTextColor(theme.getColor("key_tamosColor"));
        autoDeleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        autoDeleteText.setPadding(dp10, dp5, dp10, 0);

        // This row gets its text and click listener only from updateAutoDeleteRow.
        autoDeleteItem = new RowProfileItem(this);
        autoDeleteItem.setName(getString(R.string.if_away));
        autoDeleteItem.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(autoDeleteItem, ViewUtils.createWrapHeightLinear());

        autoDeleteDesc = new TextView(this);
        layout.addView(autoDeleteDesc, ViewUtils.createWrapHeightLinear());
        autoDeleteDesc.setTypeface(tf);
        autoDeleteDesc.setText(R.string.auto_delete_desc);
        autoDeleteDesc.setTextColor(theme.getColor("key_greyColor"));
        autoDeleteDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        autoDeleteDesc.setPadding(dp10, dp5, dp10, dp10);

        cardView = new CardView(this);
        layout.addView(cardView, lp);
        cardView.setCardElevation(AppController.scaleCeil(1));
        cardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        cardLayout = new LinearLayout(this);
        cardView.addView(cardLayout, -1, -2);
        cardLayout.setOrientation(LinearLayout.VERTICAL);

        TextView account = new TextView(this);
        cardLayout.addView(account, ViewUtils.createWrapHeightLinear());
        account.setTypeface(tf);
        account.setText(R.string.account);
        account.setTextColor(theme.getColor("key_tamosColor"));
        account.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        account.setPadding(dp10, dp5, dp10, 0);

        RowProfileItem deleteItem = new RowProfileItem(this);
        deleteItem.setName(R.string.delete_account);
        deleteItem.leadingImage.setVisibility(View.GONE);
        cardLayout.addView(deleteItem, ViewUtils.createWrapHeightLinear());
        deleteItem.setOnClickListener(this::onDeleteAccountClick);

        textView = new TextView(this);
        layout.addView(textView, ViewUtils.createWrapHeightLinear());
        textView.setTypeface(tf);
        textView.setText(R.string.delete_account_desc);
        textView.setTextColor(theme.getColor("key_greyColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(dp10, dp5, dp10, dp10);

        // These two calls must follow view creation: updateAutoDeleteRow writes to autoDeleteCard,
        // autoDeleteDesc and autoDeleteItem, and requestPrivacy's result fills the four privacy
        // rows.
        updateAutoDeleteRow();
        requestPrivacy();
    }

    @Override
    public void onDestroy() {
        // Dismisses the last dialog stored in the field so it does not outlive the activity's
        // window; earlier dialogs that were replaced in the field are not tracked.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // In debug mode, the activity restarts once to pick up a theme change. Setting
        // skipThemeRefresh to true first stops the restarted instance from restarting again in its
        // own onResume.
        if (AppController.debugFlag && !AppearanceActivity.skipThemeRefresh) {
            AppearanceActivity.skipThemeRefresh = true;
            ViewUtils.restartActivity(this, true);
        }
        super.onResume();
    }
}
