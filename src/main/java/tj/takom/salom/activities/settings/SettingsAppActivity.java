/*
 * Builds a settings screen in code as a scrolling column of three cards (sessions and contact
 * actions, per-media auto-download choices, account deletion) followed by a version line. Each
 * media kind reads two boolean preferences, Wi-Fi and mobile, into a two-element array that its
 * row's click listener shares with openDownloadDialog, which writes the array back and persists it
 * through saveDownloadPrefs. Deleting synced contacts runs as a chain: a server request, then on
 * success a local delete, then a dialog on the UI thread whose OK button asks for contacts
 * permission and starts contact sync again. Two per-instance flags gate repeated actions:
 * chatSyncStarted stops a second chat sync, and contactsSynced blocks contact deletion once a sync
 * has started.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.utils.protocols.ContactMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowProfileItem;

import unnamed.ChatManager;
import unnamed.ViewUtils;
import unnamed.BaseActivity;

public class SettingsAppActivity extends BaseActivity {
    public static final String TAG = SettingsAppActivity.class.getSimpleName();

    /**
     * Kept as fields because saveDownloadPrefs runs later from a dialog callback and must refresh
     * the summary of the row that matches the saved media kind.
     */
    public RowProfileItem photosItem, videosItem,
            filesItem, audioItem;

    /**
     * Passed to the contacts permission request and matched again in onActivityResult, so both
     * sides read this one field and cannot drift apart.
     */
    public final int requestCode = 9595;
    /**
     * Refers to this activity itself and is used where anonymous listeners need a Context, since
     * plain this inside an anonymous listener is the listener.
     */
    public Activity hostActivity = SettingsAppActivity.this;

    /**
     * Set after the first chat sync request, so later taps on the sync row only show a toast; it
     * resets only with a new instance of the activity.
     */
    public boolean chatSyncStarted = false;
    /**
     * Set by startContactsSync; once true, onDeleteAllClicked refuses to delete contacts for the
     * rest of this instance's life.
     */
    public boolean contactsSynced = false;

    /**
     * Holds the dialog built by showDeletedDialog so onDestroy can dismiss it if it is still
     * showing.
     */
    public AlertDialog dialog = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter hides the field, so this.requestCode is the 9595 constant; sync starts
        // only when the result belongs to that request and permission is now held, so a denial
        // leaves sync off.
        if (requestCode == this.requestCode && ViewUtils.hasContactsPermission(this))
            startContactsSync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typeface and base spacing reused by every text block and row below; pad is
        // AppController.scaleCeil(10).
        final Typeface tf = ViewUtils.getRobotoTypeface();
        final int pad = AppController.scaleCeil(10);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        // fillViewport stretches the inner column to the viewport height when its content is
        // shorter.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, ViewUtils.createMatchParentParams());

        setupToolbar(getResources().getString(R.string.settings), true);
        LinearLayout rootLayout = new LinearLayout(this);
        scrollView.addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        CardView cardView1 = new CardView(this);
        // One LayoutParams object with a top margin of pad is shared by all three cards, so
        // changing it here changes the gap above each card.
        LinearLayout.LayoutParams cardLayoutParams = ViewUtils.createWrapHeightLinear();
        cardLayoutParams.setMargins(0, pad, 0, 0);

        rootLayout.addView(cardView1, cardLayoutParams);
        cardView1.setCardElevation(AppController.scaleCeil(1));
        cardView1.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout cardsLayout = new LinearLayout(this);
        cardView1.addView(cardsLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardsLayout.setOrientation(LinearLayout.VERTICAL);

        TextView card1_desc = new TextView(this);
        cardsLayout.addView(card1_desc, ViewUtils.createWrapHeightLinear());
        card1_desc.setTypeface(tf);
        card1_desc.setText(R.string.contact_desc);
        card1_desc.setTextColor(theme.getColor("key_tamosColor"));
        card1_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        card1_desc.setPadding(pad, AppController.scaleCeil(5), pad, 0);


        // Divider params: full width, one pixel high, indented on the left by pad; this same
        // object is reused for every divider line in the first two cards.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(pad, 0, 0, 0);

        RowProfileItem account = new RowProfileItem(this);
        account.setName(R.string.active_sessions);
        account.nameText.setTextColor(theme.getColor("key_rowTextBlack"));
        account.leadingImage.setVisibility(View.GONE);
        account.setText(R.string.view);
        cardsLayout.addView(account, ViewUtils.createWrapHeightLinear());
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsAppActivity.this.hostActivity, SessionsActivity.class);
                startActivity(intent);
            }
        });

        View view = new View(this);
        cardsLayout.addView(view, lp);
        view.setBackgroundColor(theme.getColor("key_deviderGrey"));


        // This local is named theme and hides the activity's theme field until the end of
        // onCreate, which is why every later colour lookup goes through
        // SettingsAppActivity.this.theme.
        RowProfileItem theme = new RowProfileItem(this);
        theme.setName(R.string.contacts);
        theme.nameText.setTextColor(SettingsAppActivity.this.theme.getColor("key_rowTextBlack"));
        theme.leadingImage.setVisibility(View.GONE);
        theme.setText(R.string.tune);
        cardsLayout.addView(theme, ViewUtils.createWrapHeightLinear());
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View view2 = new View(this);
        cardsLayout.addView(view2, lp);
        view2.setBackgroundColor(SettingsAppActivity.this.theme.getColor("key_deviderGrey"));


        RowProfileItem notifications = new RowProfileItem(this);
        notifications.setName(getString(R.string.sync_chats));
        notifications.nameText.setTextColor(SettingsAppActivity.this.theme.getColor("key_rowTextBlack"));
        notifications.leadingImage.setVisibility(View.GONE);
        cardsLayout.addView(notifications, ViewUtils.createWrapHeightLinear());
        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection check comes first, so when it fails neither the sync call nor the
                // flag change happens.
                if (ViewUtils.checkServerConnectionOrShowDialog(SettingsAppActivity.this.hostActivity)) {
                    if (!chatSyncStarted) {
                        ChatManager.getInstance().syncChats();
                        chatSyncStarted = true;
                        Toast.makeText(SettingsAppActivity.this.hostActivity, getString(R.string.chat_sync_started), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SettingsAppActivity.this.hostActivity, getString(R.string.chats_synced), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        view = new View(this);
        cardsLayout.addView(view, lp);
        view.setBackgroundColor(SettingsAppActivity.this.theme.getColor("key_deviderGrey"));


        RowProfileItem setPin = new RowProfileItem(this);
        setPin.setName(R.string.delete_sync_contacts);
        setPin.nameText.setTextColor(SettingsAppActivity.this.theme.getColor("key_rowTextBlack"));
        setPin.leadingImage.setVisibility(View.GONE);
        cardsLayout.addView(setPin, ViewUtils.createWrapHeightLinear());
        // Starts the delete chain in onDeleteAllClicked.
        setPin.setOnClickListener(v -> onDeleteAllClicked(v));

        // This divider and the password row after it are added but hidden with GONE, so they take
        // no space.
        view = new View(this);
        cardsLayout.addView(view, lp);
        view.setVisibility(View.GONE);
        view.setBackgroundColor(SettingsAppActivity.this.theme.getColor("key_deviderGrey"));


        RowProfileItem setPassword = new RowProfileItem(this);
        setPassword.setName(R.string.set_password);
        setPassword.setVisibility(View.GONE);
        setPassword.nameText.setTextColor(SettingsAppActivity.this.theme.getColor("key_rowTextBlack"));
        setPassword.leadingImage.setVisibility(View.GONE);
        cardsLayout.addView(setPassword, ViewUtils.createWrapHeightLinear());
        setPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsAppActivity.this.hostActivity, SetPasswordActivity.class);
                startActivity(intent);
            }
        });

        // Added to the root column rather than a card, so this text sits between the first and
        // second cards.
        TextView desc2 = new TextView(this);
        rootLayout.addView(desc2, ViewUtils.createWrapHeightLinear());
        desc2.setTypeface(tf);
        desc2.setText(R.string.sessions_desc);
        desc2.setTextColor(SettingsAppActivity.this.theme.getColor("key_greyColor"));
        desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        desc2.setPadding(pad, AppController.scaleCeil(5), pad, pad);


        CardView cardView2 = new CardView(this);

        rootLayout.addView(cardView2, cardLayoutParams);
        cardView2.setCardElevation(AppController.scaleCeil(1));
        cardView2.setCardBackgroundColor(SettingsAppActivity.this.theme.getColor("key_blockView"));

        LinearLayout cardsLayout2 = new LinearLayout(this);
        cardView2.addView(cardsLayout2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardsLayout2.setOrientation(LinearLayout.VERTICAL);

        TextView card2_desc = new TextView(this);
        cardsLayout2.addView(card2_desc, ViewUtils.createWrapHeightLinear());
        card2_desc.setTypeface(tf);
        card2_desc.setText(R.string.date_and_storage);
        card2_desc.setTextColor(SettingsAppActivity.this.theme.getColor("key_tamosColor"));
        card2_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        card2_desc.setPadding(pad, AppController.scaleCeil(5), pad, 0);


        // index 0 is Wi-Fi, index 1 is mobile data
        boolean[] c = new boolean[2];
        // Each media kind defaults to true for both networks when no preference is stored yet.
        c[0] = AppController.getInstance().getBooleanPref("pref_down_wifi_photo", true);
        c[1] = AppController.getInstance().getBooleanPref("pref_down_mobile_photo", true);

        photosItem = new RowProfileItem(this);
        photosItem.setName(R.string.photos);
        photosItem.nameText.setTextColor(SettingsAppActivity.this.theme.getColor("key_rowTextBlack"));
        photosItem.leadingImage.setVisibility(View.GONE);
        updateDownloadSummary(photosItem, c);
        cardsLayout2.addView(photosItem, ViewUtils.createWrapHeightLinear());
        photosItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the key saveDownloadPrefs switches on to pick preference
                // names: 2 photos, 3 videos, 9 files, 4 audio. The array c is captured here, so
                // after OK it holds the saved values and the next open starts from them.
                openDownloadDialog(2, c, R.string.photos);
            }
        });

        view = new View(this);
        cardsLayout2.addView(view, lp);
        view.setBackgroundColor(SettingsAppActivity.this.theme.getColor("key_deviderGrey"));


        boolean[] c2 = new boolean[2];
        c2[0] = AppController.getInstance().getBooleanPref("pref_down_wifi_video", true);
        c2[1] = AppController.getInstance().getBooleanPref("pref_down_mobile_video", true);

        videosItem = new RowProfileItem(this);
        videosItem.setName(R.string.videos);
        videosItem.nameText.setTextColor(SettingsAppActivity.this.theme.getColor("key_rowTextBlack"));
        videosItem.leadingImage.setVisibility(View.GONE);
        updateDownloadSummary(videosItem, c2);
        cardsLayout2.addView(videosItem, ViewUtils.createWrapHeightLinear());
        videosItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadDialog(3, c2, R.string.videos);
            }
        });

        view = new View(this);
        cardsLayout2.addView(view, lp);
        view.setBackgroundColor(SettingsAppActivity.this.theme.getColor("key_deviderGrey"));


        boolean[] c9 = new boolean[2];
        c9[0] = AppController.getInstance().getBooleanPref("pref_down_wifi_files", true);
        c9[1] = AppController.getInstance().getBooleanPref("pref_down_mobile_files", true);

        filesItem = new RowProfileItem(this);
        filesItem.setName(R.string.files);
        filesItem.nameText.setTextColor(SettingsAppActivity.this.theme.getColor("key_rowTextBlack"));
        filesItem.leadingImage.setVisibility(View.GONE);
        updateDownloadSummary(filesItem, c9);
        cardsLayout2.addView(filesItem, ViewUtils.createWrapHeightLinear());
        filesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadDialog(9, c9, R.string.files);
            }
        });

        view = new View(this);
        cardsLayout2.addView(view, lp);
        view.setBackgroundColor(SettingsAppActivity.this.theme.getColor("key_deviderGrey"));


        boolean[] c4 = new boolean[2];
        c4[0] = AppController.getInstance().getBooleanPref("pref_down_wifi_audio", true);
        c4[1] = AppController.getInstance().getBooleanPref("pref_down_mobile_audio", true);

        audioItem = new RowProfileItem(this);
        audioItem.setName(R.string.audio);
        audioItem.nameText.setTextColor(SettingsAppActivity.this.theme.getColor("key_rowTextBlack"));
        audioItem.leadingImage.setVisibility(View.GONE);
        updateDownloadSummary(audioItem, c4);
        cardsLayout2.addView(audioItem, ViewUtils.createWrapHeightLinear());
        audioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadDialog(4, c4, R.string.audio);
            }
        });


        CardView cardView3 = new CardView(this);

        rootLayout.addView(cardView3, cardLayoutParams);
        cardView3.setCardElevation(AppController.scaleCeil(1));
        cardView3.setCardBackgroundColor(SettingsAppActivity.this.theme.getColor("key_blockView"));

        LinearLayout cardsLayout3 = new LinearLayout(this);
        cardView3.addView(cardsLayout3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardsLayout3.setOrientation(LinearLayout.VERTICAL);

        TextView card3_desc = new TextView(this);
        cardsLayout3.addView(card3_desc, ViewUtils.createWrapHeightLinear());
        card3_desc.setTypeface(tf);
        card3_desc.setText(R.string.account);
        card3_desc.setTextColor(SettingsAppActivity.this.theme.getColor("key_tamosColor"));
        card3_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        card3_desc.setPadding(pad, AppController.scaleCeil(5), pad, 0);


        RowProfileItem karma = new RowProfileItem(this);
        karma.setName(R.string.delete_account);
        // A fixed colour instead of a theme key, so this row keeps the same colour in every theme.
        karma.nameText.setTextColor(0xFFFF3B30);
        karma.leadingImage.setVisibility(View.GONE);
        cardsLayout3.addView(karma, ViewUtils.createWrapHeightLinear());
        karma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: ");
                Intent intent = new Intent(SettingsAppActivity.this.hostActivity, DeleteAccountActivity.class);
                startActivity(intent);
            }
        });

        TextView app_version = new TextView(this);
        rootLayout.addView(app_version, ViewUtils.createWrapHeightLinear());
        app_version.setGravity(Gravity.CENTER);
        app_version.setTextColor(SettingsAppActivity.this.theme.getColor("key_textContenColor"));
        app_version.setTypeface(tf);
        app_version.setPadding(pad, pad + AppController.scaleCeil(5), pad, pad);
        // Resource label followed by a version name and build number passed as literals to the
        // format call.
        app_version.setText(String.format(getResources().getString(R.string.version) + " v%s (%d)",
                "1.2.3", 14));
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps a dialog window from outliving the activity;
        // only the dialog held in the field is covered.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // When AppController.debugFlag is set, the screen restarts once; the static flag is set to
        // true before the restart, so the restarted activity's onResume skips this block instead
        // of restarting again.
        if (AppController.debugFlag) {
            if (!AppearanceActivity.skipThemeRefresh) {
                AppearanceActivity.skipThemeRefresh = true;
                ViewUtils.restartActivity(this, true);
            }
        }
        super.onResume();
    }

    /**
     * Builds the summary from the two flags. Both set gives the Wi-Fi text, a comma and space,
     * then the mobile text; only mobile gives the mobile text with no leading comma; both clear
     * gives an empty string, leaving the row text blank. Expects an array of at least two
     * elements.
     */
    public final void updateDownloadSummary(RowProfileItem p, boolean[] c) {
        String summary = "";
        if (c[0])
            summary += getString(R.string.auto_download_wifi);
        if (c[1]) {
            summary += (c[0] ? ", " : "") + getString(R.string.auto_download_mobile);
        }
        p.setText(summary);
    }

    public final void openDownloadDialog(int t, boolean[] downloads, int id) {
        // Item order matches the array layout, index 0 Wi-Fi then index 1 mobile, so the which
        // index from the checkbox callback writes straight into the right slot.
        String[] items = {getString(R.string.auto_download_wifi), getString(R.string.auto_download_mobile)};

        AlertDialog.Builder aDialog = new AlertDialog.Builder(SettingsAppActivity.this);
        aDialog.setTitle(id);

        // Each checkbox toggle writes into a copy, which is copied back into the caller's array
        // only on OK (index 0 Wi-Fi, index 1 mobile).
        final boolean[] checked = downloads.clone();
        aDialog.setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked);

        aDialog.setPositiveButton(R.string.ok, (dialog, which) -> {
            // Copying into the caller's array, rather than replacing it, keeps the array captured
            // by the row's click listener current, so reopening the dialog shows the saved state.
            System.arraycopy(checked, 0, downloads, 0, downloads.length);
            saveDownloadPrefs(t, downloads, dialog, which);
        });

        // Cancel drops the copy, leaving the caller's array and the stored preferences untouched.
        aDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = aDialog.create();
        alertDialog.show();

    }

    /**
     * Dismisses the dialog, writes both flags under the preference names for kind t, and refreshes
     * that kind's row. A t outside 2, 3, 4 and 9 writes nothing, yet the downloadPendingMedia call
     * still follows, as it does after every save.
     */
    private void saveDownloadPrefs(int t, boolean[] downloads, DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (t) {
            case 2:
                AppController.getInstance().putBooleanPref("pref_down_wifi_photo", downloads[0]);
                AppController.getInstance().putBooleanPref("pref_down_mobile_photo", downloads[1]);
                updateDownloadSummary(photosItem, downloads);
                break;
            case 3:
                AppController.getInstance().putBooleanPref("pref_down_wifi_video", downloads[0]);
                AppController.getInstance().putBooleanPref("pref_down_mobile_video", downloads[1]);
                updateDownloadSummary(videosItem, downloads);
                break;
            case 4:
                AppController.getInstance().putBooleanPref("pref_down_wifi_audio", downloads[0]);
                AppController.getInstance().putBooleanPref("pref_down_mobile_audio", downloads[1]);
                updateDownloadSummary(audioItem, downloads);
                break;
            case 9:
                AppController.getInstance().putBooleanPref("pref_down_wifi_files", downloads[0]);
                AppController.getInstance().putBooleanPref("pref_down_mobile_files", downloads[1]);
                updateDownloadSummary(filesItem, downloads);
                break;
        }
        ChatManager.getInstance().downloadPendingMedia();
    }

    /**
     * Does nothing without a server connection. Otherwise it asks the contacts repository to sync,
     * sets contactsSynced, which from then on blocks onDeleteAllClicked, and shows a notice.
     */
    public final void startContactsSync() {
        if (ViewUtils.checkServerConnectionOrShowDialog(hostActivity)) {
            ContactsRepository.getInstance().requestContactsSync(true);
            contactsSynced = true;
            ViewUtils.showAlertDialog(hostActivity, null, getString(R.string.contact_sync_started), false);
        }
    }

    /**
     * Reached from the OK button after deletion. When requestContactsPermission returns true, sync
     * starts at once; otherwise onActivityResult starts it if a result with the same requestCode
     * arrives and permission is held.
     */
    private void onContactsPermissionResult(DialogInterface dialog, int which) {
        if (ViewUtils.requestContactsPermission(hostActivity, requestCode))
            startContactsSync();
    }

    /**
     * Runs on the UI thread after the local delete. It closes the progress dialog opened by
     * onDeleteAllClicked and keeps the new dialog in the dialog field so onDestroy can close it.
     */
    private void showDeletedDialog() {
        progressDialog.dismiss();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(hostActivity);

        dialogBuilder.setMessage(R.string.contacts_deleted_dialog);
        dialogBuilder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        dialogBuilder.setPositiveButton(R.string.ok, (di, i) -> onContactsPermissionResult(di, i));
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Callback from deleteAllContacts; it moves to the UI thread because the next step dismisses
     * and shows dialogs.
     */
    private void onContactsDeleted() {
        hostActivity.runOnUiThread(this::showDeletedDialog);
    }

    /**
     * Failure end of the delete chain: it closes the progress dialog and shows a notice asking to
     * repeat the request.
     */
    private void showRequestError() {
        progressDialog.dismiss();
        ViewUtils.showAlertDialog(hostActivity, null, getString(R.string.request_error_repeat), false);
    }

    /**
     * Only a DeleteAll result counts as success; any other reply object ends in showRequestError.
     * Local contacts are deleted only after the server has answered with that result.
     */
    private void onDeleteAllResult(WSObjects.WSObject object) {
        if (object instanceof ContactMethods.Request.DeleteAll.Result) {
            ContactsRepository.getInstance().deleteAllContacts(this::onContactsDeleted);
        } else {
            hostActivity.runOnUiThread(this::showRequestError);
        }
    }

    /**
     * Entry point of the delete chain. The connection check and the contactsSynced guard both
     * return before progressDialog.show, so the progress dialog appears only when a request is
     * actually sent, and the result handlers dismiss it.
     */
    private void onDeleteAllClicked(View view) {
        if (!ViewUtils.checkServerConnectionOrShowDialog(hostActivity)) return;
        if (contactsSynced) {
            Toast.makeText(hostActivity, getString(R.string.you_synced_contacts), Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();
        // Sends the DeleteAll request with 20000L as the timeout argument and routes the reply to
        // onDeleteAllResult.
        WebSocketClient.getInstance().sendRequest(
                ProtocolMethods.requestContactDeleteAll, new ContactMethods.Request.DeleteAll(),
                20000L, this::onDeleteAllResult);
    }
}
