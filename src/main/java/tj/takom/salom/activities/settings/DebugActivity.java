/*
 * Builds a debug settings screen in code and wires each row to a diagnostic action: sending log
 * files, the log-to-file toggle, database and cache resets, and manual chat, contact, settings and
 * push-token syncs. The log path runs from sendLogs, which offers email or upload based on two
 * preferences, to addLogFiles, which fills the shared logFiles list. From there it either goes to
 * the email chooser or into an upload queue, where sendNextLog, uploadLogFile, postLogRequest and
 * onLogFileSent take turns on the head of that list until it is empty. Network work runs off the
 * UI thread and every result comes back through runOnUiThread before it touches the inherited
 * progressDialog or shows alerts.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowSettingsItem;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.HttpClientProvider;
import unnamed.ApiRequests;
import unnamed.BaseActivity;
import unnamed.ChatManager;
import unnamed.ViewUtils;

/**
 * Screen with no layout resource: onCreate builds the whole view tree, and the handlers below
 * share the fields declared here.
 */
public class DebugActivity extends BaseActivity {

    /**
     * Passed to the contacts permission request in syncContacts, so a permission result can be
     * matched back to this screen.
     */
    public final int requestCode = 9595;
    public static final String TAG = DebugActivity.class.getSimpleName();

    /**
     * Kept as a field so the lambdas and dialog callbacks below can pass the activity to
     * ViewUtils.
     */
    public Activity activity = this;
    /**
     * Holds the sync-chats confirmation dialog so that onDestroy can dismiss it if it is still
     * showing when the activity goes away.
     */
    public AlertDialog dialog = null;
    /**
     * Absolute paths of the log files still to send; index 0 is always the next upload, and
     * onLogFileSent removes it only after a successful post.
     */
    public ArrayList<String> logFiles = new ArrayList<>();
    /**
     * Set after the first confirmed chat sync, so that later confirmations on this activity
     * instance only report that chats are synced.
     */
    public boolean chatSyncStarted = false;
    /**
     * Set by syncContacts after a sync request; nothing in this class reads it back.
     */
    public boolean contactSyncStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scaled vertical margin, 10 units through AppController.scaleCeil, applied above and
        // below every card.
        int padding = AppController.scaleCeil(10);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        // Fill the viewport so the container stretches to the screen height even when the cards
        // are shorter.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, ViewUtils.createMatchParentParams());

        setupToolbar(getString(R.string.debug_menu), true);

        //Primary container
        LinearLayout container = new LinearLayout(this);
        scrollView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);

        // One LayoutParams instance is reused for all four cards, so changing its margins changes
        // the spacing of every card.
        LinearLayout.LayoutParams params = ViewUtils.createWrapHeightLinear();
        params.setMargins(0, padding, 0, padding);

        CardView logsCardView = new CardView(this);
        container.addView(logsCardView, params);
        logsCardView.setCardElevation(AppController.scaleCeil(1));
        logsCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout logItems = new LinearLayout(this);
        logsCardView.addView(logItems, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logItems.setOrientation(LinearLayout.VERTICAL);

        RowSettingsItem sendLogs = new RowSettingsItem(this, false);
        logItems.addView(sendLogs, ViewUtils.createWrapHeightLinear());
        sendLogs.setName(R.string.send_logs);
        sendLogs.subText.setVisibility(View.GONE);
        // Sends all readable log files; the row below runs the same path with lastOnly set to
        // true.
        sendLogs.setOnClickListener(this::onSendLogsClick);

        View divider = new View(this);
        logItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowSettingsItem sendLatestLogs = new RowSettingsItem(this, false);
        logItems.addView(sendLatestLogs, ViewUtils.createWrapHeightLinear());
        sendLatestLogs.setName(R.string.send_latest_logs);
        sendLatestLogs.subText.setVisibility(View.GONE);
        sendLatestLogs.setOnClickListener(this::onSendLatestLogsClick);

        CardView logFileCardView = new CardView(this);
        container.addView(logFileCardView, params);
        logFileCardView.setCardElevation(AppController.scaleCeil(1));
        logFileCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout logFileItems = new LinearLayout(this);
        logFileCardView.addView(logFileItems, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logFileItems.setOrientation(LinearLayout.VERTICAL);

        // Row created with true, unlike the others, because it shows a switch; its state is read
        // from the pref_log_file preference, which defaults to off.
        RowSettingsItem logFile = new RowSettingsItem(this, true);
        logFileItems.addView(logFile, ViewUtils.createWrapHeightLinear());
        logFile.setName(R.string.log_to_file);
        logFile.setChecked(AppController.getInstance().getBooleanPref("pref_log_file", false));
        // Persists every switch change straight to the preference, so the setting survives without
        // a save step.
        logFile.setOnCheckedChangeListener((compoundButton, enabled) -> {
            AppController.getInstance().putBooleanPref("pref_log_file", enabled);
        });
        // Tapping anywhere on the row flips the switch, which in turn fires the listener above.
        logFile.setOnClickListener(v-> logFile.toggleSwitch());

        CardView resetCardView = new CardView(this);
        container.addView(resetCardView, params);
        resetCardView.setCardElevation(AppController.scaleCeil(1));
        resetCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout resetItems = new LinearLayout(this);
        resetCardView.addView(resetItems, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resetItems.setOrientation(LinearLayout.VERTICAL);

        //Reset data
        RowSettingsItem resetData = new RowSettingsItem(this, false);
        resetItems.addView(resetData, ViewUtils.createWrapHeightLinear());
        resetData.setName(R.string.reset_data);
        // The three destructive rows below are titled in red; the optimize row keeps the default
        // colour.
        resetData.titleText.setTextColor(getResources().getColor(R.color.red));
        resetData.subText.setVisibility(View.GONE);
        resetData.setOnClickListener(this::onResetDataClick);

        divider = new View(this);
        resetItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowSettingsItem clearDatabase = new RowSettingsItem(this, false);
        resetItems.addView(clearDatabase, ViewUtils.createWrapHeightLinear());
        clearDatabase.setName(R.string.clear_db);
        clearDatabase.titleText.setTextColor(getResources().getColor(R.color.red));
        clearDatabase.subText.setVisibility(View.GONE);
        clearDatabase.setOnClickListener(this::onClearDbClick);

        divider = new View(this);
        resetItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowSettingsItem clearCache = new RowSettingsItem(this, false);
        resetItems.addView(clearCache, ViewUtils.createWrapHeightLinear());
        clearCache.setName(R.string.clear_cache);
        clearCache.titleText.setTextColor(getResources().getColor(R.color.red));
        clearCache.subText.setVisibility(View.GONE);
        clearCache.setOnClickListener(this::onClearCacheClick);

        divider = new View(this);
        resetItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowSettingsItem optimizeDatabase = new RowSettingsItem(this, false);
        resetItems.addView(optimizeDatabase, ViewUtils.createWrapHeightLinear());
        optimizeDatabase.setName(R.string.optimize_db);
        optimizeDatabase.subText.setVisibility(View.GONE);
        optimizeDatabase.setOnClickListener(this::onOptimizeDbClick);

        CardView syncCardView = new CardView(this);
        container.addView(syncCardView, params);
        syncCardView.setCardElevation(AppController.scaleCeil(1));
        syncCardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout syncItems = new LinearLayout(this);
        syncCardView.addView(syncItems, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        syncItems.setOrientation(LinearLayout.VERTICAL);

        RowSettingsItem syncChats = new RowSettingsItem(this, false);
        syncItems.addView(syncChats, ViewUtils.createWrapHeightLinear());
        syncChats.setName(R.string.sync_chats);
        syncChats.subText.setVisibility(View.GONE);
        syncChats.setOnClickListener(this::onSyncChatsClick);

        divider = new View(this);
        syncItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowSettingsItem syncContacts = new RowSettingsItem(this, false);
        syncItems.addView(syncContacts, ViewUtils.createWrapHeightLinear());
        syncContacts.setName(R.string.sync_contacts);
        syncContacts.subText.setVisibility(View.GONE);
        syncContacts.setOnClickListener(this::onSyncContactsClick);


        divider = new View(this);
        syncItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowSettingsItem syncSettings = new RowSettingsItem(this, false);
        syncItems.addView(syncSettings, ViewUtils.createWrapHeightLinear());
        syncSettings.setName(R.string.sync_settings);
        syncSettings.subText.setVisibility(View.GONE);
        syncSettings.setOnClickListener(this::onSyncSettingsClick);

        divider = new View(this);
        syncItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(theme.getColor("key_deviderGrey"));

        RowSettingsItem reRegPush = new RowSettingsItem(this, false);
        syncItems.addView(reRegPush, ViewUtils.createWrapHeightLinear());
        reRegPush.setName(R.string.re_register_push);
        reRegPush.subText.setVisibility(View.GONE);
        reRegPush.setOnClickListener(this::onReRegisterPushClick);
    }



    private void onSendLogsClick(View v) {
        sendLogs(false);
    }

    private void onSendLatestLogsClick(View v) {
        sendLogs(true);
    }

    private void onClearCacheClick(View v) {
        clearCache();
    }

    private void onClearDbClick(View v) {
        AppController.getInstance().clearDatabaseAsync();
        ViewUtils.showToast(activity, getString(R.string.all_data_deleted));
    }

    private void onSyncSettingsClick(View v) {
        syncSettings();
    }

    private void onSyncContactsClick(View v) {
        syncContacts();
    }

    private void onSyncChatsClick(View v) {
        showSyncChatsDialog();
    }

    private void onReRegisterPushClick(View v) {
        // An empty token means none has been obtained yet, so the code asks for a new one instead
        // of re-sending.
        String token = AppController.getInstance().getStringPref("pref_fcm", "");
        if (TextUtils.isEmpty(token)) {
            // Clears the stored status before requesting a new token, so a status from an earlier
            // registration is not kept.
            AppController.getInstance().putStringPref("pref_fcm_status", "");
            AppController.getInstance().initFcmToken();
        }
        else {
            // The token is only sent and the toast only shown when the server connection check
            // passes; otherwise that helper shows its own dialog.
            if (ViewUtils.checkServerConnectionOrShowDialog(activity)) {
                AppController.getInstance().registerPushToken(token);
                ViewUtils.showToast(activity, getString(R.string.token_sent));
            }
        }
    }

    private void onResetDataClick(View v) {
        // Re-applies the Realm configuration and then shows the data-reset toast.
        AppController.getInstance().applyRealmConfig();
        ViewUtils.showToast(activity, getString(R.string.data_reseted));
    }

    private void onOptimizeDbClick(View v) {
        // Writes a fixed test entry through AppController.logError, then shows the optimized
        // toast; no database call is made here.
        AppController.logError("Test", "Error text");
        ViewUtils.showToast(activity, getString(R.string.db_optimized));
    }

    /**
     * Asks for confirmation before syncing chats; the positive button checks the server connection
     * first and starts the sync at most once per activity instance.
     */
    public final void showSyncChatsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sync_chats_quest);
        builder.setNegativeButton(R.string.cancel, (dialog, which)->dialog.dismiss());
        builder.setPositiveButton(R.string.ok, (dialog, which)->{
            dialog.dismiss();
            if (ViewUtils.checkServerConnectionOrShowDialog(activity)) {
                if (!chatSyncStarted) {
                    ChatManager.getInstance().syncChats();
                    chatSyncStarted = true;
                    ViewUtils.showAlertDialog(activity, null, getString(R.string.chat_sync_started), false);
                }
                else {
                    ViewUtils.showAlertDialog(activity, null, getString(R.string.chats_synced), false);
                }
            }
        });
        // Kept in the dialog field, not a local, so that onDestroy can close it.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Entry point for both log rows; lastOnly is accepted but not read, so both rows behave the
     * same.
     */
    public final void sendLogs(boolean lastOnly)  {
        File logDirPath = null;
        // Logs are looked for in the Salom/.logs folder under AppController's cache directory; if
        // either folder is missing, the method returns silently.
        File cacheDir = new File(AppController.getCacheDirectory(), "Salom");
        if (cacheDir.isDirectory()) {
            try {
                logDirPath = new File(cacheDir, ".logs");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //Nothing to send without a log directory
        if (logDirPath == null || !logDirPath.exists()) {
            return;
        }

        // Each destination is offered only when its preference is set: pref_log_email enables
        // email and pref_log_url enables upload.
        String sendToUrl = AppController.getInstance().getStringPref("pref_log_url", null);
        String sendToEmail = AppController.getInstance().getStringPref("pref_log_email", null);
        // Order matters: email is added first, so with both prefs set email is index 0 and upload
        // is index 1, while with only a URL set upload becomes index 0.
        ArrayList<AccountOption> accountOptions = new ArrayList<>();
        if (sendToEmail != null) accountOptions.add(new AccountOption(getString(R.string.send_with_email)));
        if (sendToUrl != null) accountOptions.add(new AccountOption(getString(R.string.upload_files)));

        // With neither preference set there is nothing to choose and the tap does nothing.
        if (accountOptions.size() == 0) return;

        final File logDirPathF = logDirPath;
        AccountPickerDialog accountPickerDialog = new AccountPickerDialog(this, null, accountOptions);
        // The picker's chosen index is passed on as methodIndex, and addLogFiles interprets it
        // using the option order built above.
        accountPickerDialog.show((dialog, which) -> collectLogFiles(logDirPathF, sendToEmail, which));
    }

    public void collectLogFiles(File logDirPath, String emailAddress, int methodIndex) {
        addLogFiles(logDirPath, emailAddress, methodIndex);
    }

    /**
     * Rebuilds logFiles from scratch on every call, so a retry after a failed upload starts again
     * from all files on disk.
     */
    private void addLogFiles(File logDirPath, String emailAddress, int methodIndex) {
        logFiles.clear();
        // Checks exactly four fixed names, logFile1.txt to logFile4.txt, in that order, which
        // becomes the upload order.
        for (int a = 1; a <= 4; a++) {
            File logFile = new File(logDirPath, "logFile" + a + ".txt");
            // Files of 10 bytes or less are skipped, so an empty or nearly empty log is never
            // sent.
            if (logFile.exists() && logFile.canRead() && logFile.length() > 10) {
                logFiles.add(logFile.getAbsolutePath());
            }
        }

        if (logFiles.size() > 0) {
            // Index 0 means email only when an email address exists; for example, with only the
            // URL pref set, index 0 is the upload option and falls through to the queue.
            if (methodIndex == 0 && emailAddress != null) {
                //Send by email via android chooser
                sendLogFilesByEmail(logFiles, emailAddress);
            } else {
                // Starts the upload queue, which continues on its own through onLogFileSent until
                // logFiles is empty.
                sendNextLog();
            }
        } else {
            ViewUtils.showToast(this, "Log files not found");
        }
    }

    /**
     * Turns each path into a content Uri and offers every app that handles mailto links a
     * multi-attachment send addressed to emailAddress.
     */
    public void sendLogFilesByEmail(ArrayList<String> logFiles, String emailAddress) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String logFile: logFiles) {
            File file = new File(logFile);
            Uri uri = null;
            // From API 24 file Uris can't be shared with other apps, so a FileProvider Uri under
            // the package name plus .provider is used; older versions use a plain file Uri.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            uris.add(uri);
        }

        // This mailto intent is only used to find email-capable apps; it is never started itself.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Log files");
        intent.putExtra(Intent.EXTRA_TEXT, "Log files");

        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for(ResolveInfo resInfo : resInfos) {
            // A separate SEND_MULTIPLE intent is built for each matching app, because
            // ACTION_SENDTO can't carry several attachments.
            Intent intent2 = new Intent("android.intent.action.SEND_MULTIPLE");
            intent2.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
            intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            intent2.putExtra(Intent.EXTRA_SUBJECT, "Log files");
            intent2.putExtra(Intent.EXTRA_TEXT, "Log files");
            intent2.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intentList.add(new LabeledIntent(intent2, resInfo.activityInfo.packageName, resInfo.loadLabel(getPackageManager()), resInfo.icon));
        }

        if (intentList.isEmpty()) {
            ViewUtils.showToast(this, "No email app found");
            return;
        }
        // The last labeled intent becomes the chooser's main target and the rest go in as initial
        // intents; with a single email app the extra array is empty and the chooser shows just
        // that app.
        Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), "Send email using");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        startActivity(chooserIntent);
    }

    /**
     * Reads the upload URL again on each call and posts the file named by logDirPath, which holds
     * a single file path, on AppController's global queue so the blocking HTTP call stays off the
     * UI thread.
     */
    public final void uploadLogFile(String logDirPath) {
        String sendToUrl = AppController.getInstance().getStringPref("pref_log_url", null);
        AppController.globalQueue.postRunnable(()-> {
            postLogRequest(logDirPath, sendToUrl);
        });
    }

    /**
     * Runs on the background queue and makes a blocking POST of the file text as JSON; success, a
     * non-success response and any exception each end in exactly one UI-thread callback.
     */
    private void postLogRequest(String logDirPath, String sendToUrl) {
        try {
            String logTextMsg = readFileText(logDirPath);
            // readFileText returns an empty string on failure, so an empty result for a file with
            // content is treated as a read error and goes to the exception path.
            if (logTextMsg.isEmpty() && new File(logDirPath).length() > 0) {
                throw new IOException("Log file read failed");
            }
            String jsonData = "";

            //Build JSON params
            try {
                JSONObject params = new JSONObject();
                params.put("log", logTextMsg);
                jsonData = params.toString();
            } catch (JSONException ex) {
                //Ignored, an empty body is sent
            }

            Log.d(TAG, "postRequest: url: " + sendToUrl + ", PARAMS: " + jsonData);

            OkHttpClient client = HttpClientProvider.getHttpClient();
            MediaType contentType = MediaType.parse("UTF-8");
            Request.Builder builder = new Request.Builder()
                    .headers(ApiRequests.buildHeaders(true, true))
                    .post(RequestBody.create(contentType, jsonData))
                    .url(sendToUrl);

            Call call = client.newCall(builder.build());
            Response resp = call.execute();

            // A success without a body counts as an error, so the queue only moves on when the
            // server both succeeds and returns a body.
            if (resp.isSuccessful() && resp.body() != null) {
                String responseData = resp.body().string();
                Log.d(TAG, "");
                // Removing and deleting the sent file must happen on the UI thread, because
                // logFiles is also read there by sendNextLog.
                runOnUiThread(()-> {
                    onLogFileSent();
                });
                return;
            } else {
                if (resp.body() != null) {
                    String responseData = resp.body().string();
                    Log.e(TAG, "REQUEST_ERROR: " + responseData + ", ErrorCode: " + resp.code());
                }

                // The failed file stays at the head of logFiles and the queue stops; it only
                // resumes when the user starts sending again.
                runOnUiThread(()-> {
                    onPostResponseError();
                });
            }
        }
        catch (Exception ex) {
            // Any exception, including the forced read error above, also stops the queue and
            // leaves the file on disk.
            runOnUiThread(()-> {
                onPostException();
            });
            Log.e(TAG, "postRequest:error ", ex);
        }
    }

    /**
     * Deletes the file only after the server confirmed it, then uploads the next one; for example,
     * with three queued files this runs three times before sendNextLog reports logs_sent.
     */
    private void onLogFileSent() {
        deleteLogFile(logFiles.remove(0));
        sendNextLog();
    }

    /**
     * Both failure callbacks close the progress dialog and show the same retry message.
     */
    private void onPostResponseError() {
        progressDialog.dismiss();
        ViewUtils.showAlertDialog(this, null,
                getString(R.string.request_error_repeat), false);
    }

    private void onPostException() {
        progressDialog.dismiss();
        ViewUtils.showAlertDialog(this, null,
                getString(R.string.request_error_repeat), false);
    }

    /**
     * One step of the upload queue: it sends the head of logFiles, or finishes with a success
     * alert once the list is empty.
     */
    public final void sendNextLog() {
        // Without network the step does nothing further; the files stay queued and the progress
        // dialog is left in its current state.
        if (ViewUtils.checkNetworkOrShowDialog(this)) {
            if (logFiles.size() > 0) {
                progressDialog.show();
                // Only the head is uploaded; removal happens in onLogFileSent, so each file is
                // posted once per successful step.
                uploadLogFile(logFiles.get(0));
            } else {
                progressDialog.dismiss();
                ViewUtils.showAlertDialog(this, null,
                        getString(R.string.logs_sent), false);
            }
        }
    }

    /**
     * The progress dialog is shown before the thread starts, and clearCacheInBackground always
     * closes it through its finally block.
     */
    public void clearCache() {
        progressDialog.show();
        Thread cleanThread = new Thread(()-> {
            clearCacheInBackground();
        });
        cleanThread.start();
    }

    /**
     * Deletes the app's own cache directory, including the directory itself, because
     * deleteRecursively removes the root after its children.
     */
    private void clearCacheInBackground() {
        try {
            //Clear all files in cache directory
            File cacheDir = getCacheDir();
            deleteRecursively(cacheDir);
        }
        catch (Exception ex) {
            Log.e(TAG, "deleteCache: ", ex);
        }
        finally {
            // Runs in finally so the progress dialog closes even when the deletion throws.
            runOnUiThread(()-> {
                hideProgress();
            });
        }
    }

    private void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Depth-first delete that returns true only if everything under the given file, and the file
     * itself, was removed; null or a path that does not exist returns false.
     */
    public boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(fileOrDirectory, children[i]));
                // Stops at the first child that fails, leaving its later siblings and the parent
                // in place.
                if (!success) {
                    return false;
                }
            }
            // The directory can only be removed once all its children are gone, which is why this
            // comes after the loop.
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }

        return false;
    }

    /**
     * The sync starts only when the permission helper returns true and the server connection check
     * passes; otherwise nothing is requested.
     */
    public final void syncContacts() {
        if (ViewUtils.requestContactsPermission(activity, requestCode)) {
            if (ViewUtils.checkServerConnectionOrShowDialog(activity)) {
                ContactsRepository.getInstance().requestContactsSync(true);
                contactSyncStarted = true;
                ViewUtils.showAlertDialog(activity, null, getString(R.string.contact_sync_started), false);
            }
        }
    }

    public final void syncSettings() {
        if (ViewUtils.checkServerConnectionOrShowDialog(activity)) {
            progressDialog.show();
            // Requests the account settings over the WebSocket with a timeout value of 10000; the
            // callback is routed to the UI thread below.
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetSettings,
                    new AccountMethods.Request.GetSettings(), 10000, response -> {
                        postSettingsResponse(response);
                    });
        }
    }

    /**
     * The WebSocket callback is not guaranteed to arrive on the UI thread, so the handling is
     * posted there before touching dialogs.
     */
    private void postSettingsResponse(WSObjects.WSObject response) {
        runOnUiThread(()-> {
            onSettingsResponse(response);
        });
    }

    /**
     * The progress dialog is closed for any response, but the success toast appears only when the
     * response is a GetSettings result.
     */
    private void onSettingsResponse(WSObjects.WSObject response) {
        progressDialog.dismiss();
        if (response instanceof AccountMethods.Request.GetSettings.Result) {
            ViewUtils.showToast(activity, getString(R.string.settings_synced));
        }
    }

    /**
     * Errors while deleting are only printed; a file that can't be deleted stays in place and
     * would be collected again next time.
     */
    public final void deleteLogFile(String logFilePath) {
        try {
            File file = new File(logFilePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the whole file decoded as UTF-8, or an empty string if the file is missing,
     * unreadable or fails to read, which postLogRequest relies on.
     */
    public final String readFileText(String logFilePath) {
        String logText = "";
        try {
            File file = new File(logFilePath);
            if (file.exists() && file.canRead()) {
                try (InputStream inputStream = new FileInputStream(file)) {
                // The buffer is sized from the file length at the moment of reading; the cast to
                // int limits this to files under 2 GB.
                byte[] buffer = new byte[(int) file.length()];
                // read may return fewer bytes than asked, so the loop keeps reading until the
                // buffer is full or end of stream is reached.
                for (int alreadyReaded = 0; alreadyReaded < buffer.length; ) {
                    int result = inputStream.read(buffer, alreadyReaded, buffer.length - alreadyReaded);
                    if (result == -1) {
                        break;
                    }
                    alreadyReaded += result;
                }
                // If the stream ended early, the unread tail of the buffer stays as zero bytes and
                // is still decoded.
                logText = new String(buffer, Charsets.UTF_8);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return logText;
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so the
        // confirmation dialog is closed before the superclass teardown.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }
}
