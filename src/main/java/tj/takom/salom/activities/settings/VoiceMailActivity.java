/*
 * Runs the voice-mail greeting settings screen, where the user records, uploads, plays, selects
 * and deletes greetings. It builds its views in code, then asks the server for the greeting list
 * through WebSocketClient and rebuilds the default and custom cards from each reply. A take goes
 * through several steps, each started from the one before: record to a local wav file, name it in
 * a dialog, upload it with FileTransferManager, register it with a greeting-add request, rename
 * the local file, and refresh the list. Recording and playback share one progress bar, the elapsed
 * label and the record button, and each resets them when it stops.
 */
package tj.takom.salom.activities.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.utils.protocols.GreetingMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowVoiceMail;

import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.AccountStore;
import unnamed.AudioInfo;
import unnamed.AudioRecorders;
import unnamed.AudioSamples;
import unnamed.AudioTransport;
import unnamed.BaseActivity;
import unnamed.FileTransferManager;
import unnamed.MessageRecord;
import unnamed.ProgressNotifier;
import unnamed.RecordingSource;
import unnamed.ViewUtils;

/**
 * Registers itself as the FileTransferManager listener before each upload or download. The
 * transfer callbacks act only on the id this screen is waiting for, held in currentFileId or
 * downloadFileId, and hand their work to the UI thread.
 */
public class VoiceMailActivity extends BaseActivity implements FileTransferManager.FileEventListener {
    public final String tag = VoiceMailActivity.class.getSimpleName();
    /**
     * Both codes are 55, so a permission result for either request matches the check in
     * onRequestPermissionsResult.
     */
    public final int permissionRequestCode = 55, permissionCheckCode = 55;
    public Activity activity;
    public AudioRecorders.Recorder recorder;
    public ProgressBar progressBar;
    public TextView elapsedText, durationText, playButton, recordButton;
    public LinearLayout defaultGreetingsLayout, customGreetingsLayout;
    public CardView customGreetingsCard, defaultGreetingsCard;

    /**
     * Limits in seconds for a take. These defaults stay in effect unless the app settings read in
     * onCreate supply non-null values.
     */
    public int minDuration = 5, maxDuration = 30;
    /**
     * currentFileId holds the local path of the take being uploaded, not a server id; it is
     * compared against the ids passed to the upload callbacks.
     */
    public String currentFileId = null, downloadFileId = null;
    /**
     * Non-null from startRecordTimer until cancelRecordTimer. onBackPressed treats a live timer as
     * a recording in progress.
     */
    public Timer recordTimer = null;
    public long recordStartTime = 0;
    public boolean recording = false;
    public File recordFile = null;
    /**
     * Set from the naming dialog when Save is pressed, and read only later, once the upload
     * finishes and the greeting-add request is built.
     */
    public String greetingName = "";
    /**
     * The row icon that currently shows the pause image. It lets a second tap on the same icon
     * stop playback and lets stopPlayback restore the play image.
     */
    public ImageView playingView;
    /**
     * Non-null only while a greeting is playing. onRecordClicked uses it to decide whether the
     * record button stops playback or starts or stops recording.
     */
    public CountDownTimer playbackTimer = null;
    public MediaPlayer mediaPlayer = null;

    public VoiceMailActivity() {
        activity = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Typeface typeface = ViewUtils.getRobotoTypeface();
        int margin = AppController.scaleCeil(10), smallMargin = AppController.scaleCeil(5);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(theme.getColor("key_mainBackground"));
        setContentView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        setupToolbar(getString(R.string.voice_mail), true);

        LinearLayout contentLayout = new LinearLayout(this);
        scrollView.addView(contentLayout, -1, -1);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        defaultGreetingsCard = new CardView(this);
        LinearLayout.LayoutParams layoutParams = ViewUtils.createWrapHeightLinear();
        layoutParams.setMargins(0, margin, 0, margin);
        contentLayout.addView(defaultGreetingsCard, layoutParams);
        // Both greeting cards start hidden; onGreetingGetResult shows a card only when its list
        // has at least one entry.
        defaultGreetingsCard.setVisibility(View.GONE);
        defaultGreetingsCard.setCardElevation(AppController.scaleCeil(1));
        defaultGreetingsCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        LinearLayout defaultLayout = new LinearLayout(this);
        defaultGreetingsCard.addView(defaultLayout, -1, -2);
        defaultLayout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        defaultLayout.addView(title, ViewUtils.createWrapHeightLinear());
        title.setTypeface(typeface);
        title.setText(R.string.default_greetings);
        title.setTextColor(theme.getColor("key_tamosColor"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(margin, smallMargin, margin, 0);
        defaultLayout.addView(defaultGreetingsLayout = new LinearLayout(this), ViewUtils.createWrapHeightLinear());
        defaultGreetingsLayout.setOrientation(LinearLayout.VERTICAL);

        contentLayout.addView(customGreetingsCard = new CardView(this), layoutParams);
        customGreetingsCard.setVisibility(View.GONE);
        customGreetingsCard.setCardElevation(AppController.scaleCeil(1));
        customGreetingsCard.setCardBackgroundColor(theme.getColor("key_blockView"));
        LinearLayout customLayout = new LinearLayout(this);
        customGreetingsCard.addView(customLayout, -1, -2);
        customLayout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        customLayout.addView(title, ViewUtils.createWrapHeightLinear());
        title.setTypeface(typeface);
        title.setText(R.string.custom_greetings);
        title.setTextColor(theme.getColor("key_tamosColor"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(margin, smallMargin, margin, 0);
        customLayout.addView(customGreetingsLayout = new LinearLayout(this), ViewUtils.createWrapHeightLinear());
        customGreetingsLayout.setOrientation(LinearLayout.VERTICAL);

        CardView cardView = new CardView(this);
        contentLayout.addView(cardView, layoutParams);
        cardView.setCardElevation(AppController.scaleCeil(1));
        cardView.setCardBackgroundColor(theme.getColor("key_blockView"));

        LinearLayout activationLayout = new LinearLayout(this);
        cardView.addView(activationLayout, -1, -2);
        activationLayout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        activationLayout.addView(title, ViewUtils.createWrapHeightLinear());
        title.setTypeface(typeface);
        title.setText(R.string.listen_record);
        title.setTextColor(theme.getColor("key_tamosColor"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(margin, smallMargin, margin, 0);

        LinearLayout middleLayout = new LinearLayout(this);
        activationLayout.addView(middleLayout, ViewUtils.createWrapHeightLinear());
        middleLayout.setOrientation(LinearLayout.HORIZONTAL);
        middleLayout.setGravity(Gravity.CENTER_VERTICAL);
        middleLayout.setPadding(margin, margin, margin, margin);

        middleLayout.addView(elapsedText = new TextView(this), ViewUtils.createWrapContentParams());
        elapsedText.setTypeface(typeface);
        elapsedText.setTextColor(theme.getColor("key_greyColor"));
        elapsedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        elapsedText.setText("00:00");

        // Progress runs from 0 to 100 and is shared by the recording timer and the playback timer.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout.LayoutParams params1 = ViewUtils.createLinearParamsWeight(0, -2, 1);
        params1.setMargins(margin, 0, margin, 0);
        middleLayout.addView(progressBar, params1);
        middleLayout.addView(durationText = new TextView(this), ViewUtils.createWrapContentParams());
        durationText.setTypeface(typeface);
        durationText.setTextColor(theme.getColor("key_greyColor"));
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        durationText.setText("00:00");

        View deviderLine = new View(this);
        activationLayout.addView(deviderLine, new LinearLayout.LayoutParams(-1, 1));
        deviderLine.setBackgroundColor(theme.getColor("key_deviderGrey"));

        FrameLayout frameLayout = new FrameLayout(this);
        activationLayout.addView(frameLayout, ViewUtils.createWrapHeightLinear());
        frameLayout.addView(playButton = new TextView(this), ViewUtils.createWrapContentParams());
        playButton.setTypeface(typeface);
        playButton.setTextColor(theme.getColor("key_greyColor"));
        playButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        playButton.setPadding(margin, margin, margin, margin);
        playButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        playButton.setOnClickListener(v -> {
        });

        recordButton = new TextView(this);
        FrameLayout.LayoutParams frameParams = ViewUtils.createWrapContentParams();
        frameParams.gravity = Gravity.END;
        frameLayout.addView(recordButton, frameParams);
        recordButton.setTypeface(typeface);
        recordButton.setText(R.string.record);
        recordButton.setTextColor(theme.getColor("key_tamosColor"));
        recordButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        recordButton.setPadding(margin, margin, margin, margin);
        recordButton.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
        recordButton.setOnClickListener(this::onRecordClicked);

        TextView textView = new TextView(this);
        contentLayout.addView(textView, ViewUtils.createWrapHeightLinear());
        textView.setTypeface(typeface);
        // The limits text is built here from the default limits and built again after the app
        // settings are read, so it shows the values that are actually enforced.
        String str = String.format(getString(R.string.max_duration), maxDuration);
        str = str + " " + String.format(getString(R.string.min_duration), minDuration);
        textView.setText(str);
        textView.setTextColor(theme.getColor("key_greyColor"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(margin, AppController.scaleCeil(5), margin, margin);

        // A null settings object or a null field keeps the matching default, for example min 5 and
        // max 30.
        MessageRecord appSettings = AccountStore.getInstance().getAppSettings();
        if (appSettings != null) {
            minDuration = appSettings.getMinGreetingDuration() != null ? appSettings.getMinGreetingDuration() : minDuration;
            maxDuration = appSettings.getMaxGreetingDuration() != null ? appSettings.getMaxGreetingDuration() : maxDuration;
        }
        durationText.setText(formatDuration(maxDuration));
        textView.setText(String.format(getString(R.string.max_duration), maxDuration) + " " + String.format(getString(R.string.min_duration), minDuration));
        // The first greeting request fills both cards; until it returns, only the record card is
        // visible.
        refreshGreetings();
    }

    private void onRecordClicked(View view) {
        // While playback runs, the button label is "stop" and a tap only ends playback; it never
        // starts a recording.
        if (playbackTimer == null) {
            // Recording starts or stops only when both permission calls return true; otherwise the
            // tap does nothing further here.
            if (ViewUtils.requestAudioPermission(activity, permissionRequestCode)
                    && ViewUtils.requestWriteStoragePermission(this, permissionRequestCode)) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        } else {
            stopPlayback();
        }
    }

    @NonNull
    public final File createRecordFile() {
        // A random UUID name keeps each take in its own file until it is renamed after a
        // successful greeting-add.
        return new File(FileTransferManager.getInstance().getMediaDir(4), UUID.randomUUID() + ".wav");
    }

    public final void startRecording() {
        try {
            // Stops any playing greeting first, because stopPlayback resets the button label and
            // progress bar that recording is about to use.
            stopPlayback();
            recordFile = createRecordFile();
            RecordingSource config = createRecordingConfig();
            recorder = AudioRecorders.create(new AudioTransport.Default(config, this::onRecordingChunk), recordFile);
            // The label is set before the recorder starts; if anything in the try block throws,
            // the catch puts it back to "record" and shows an error alert.
            recordButton.setText(R.string.stop);
            recorder.startRecording();
            // The start time is taken after the recorder has started, and the timer ticks and the
            // minimum-length check in stopRecording both measure from it.
            recordStartTime = System.currentTimeMillis();
            // The flag turns true only after a successful start, so a failed start leaves the next
            // tap trying to start again.
            recording = true;
            startRecordTimer();
        } catch (Exception e) {
            AppController.logError(tag, e.getMessage());
            recordButton.setText(R.string.record);
            ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
        }
    }

    public final RecordingSource createRecordingConfig() {
        return new RecordingSource.Default(new AudioInfo.SimpleAudioInfo(1, 2, 44100, 1));
    }

    private void onRecordingChunk(AudioSamples samples) {
        // Each recorded chunk only logs its level divided by 200; nothing on screen reacts to it.
        Log.d(tag, "RecordingChunk:" + (float) (samples.getLevelDb() / 200.0));
    }

    public final void startRecordTimer() {
        recordTimer = new Timer();
        // java.util.Timer runs the task on its own thread, so every view update is posted through
        // runOnUiThread. The first tick comes after 1000 and the next ones every 1000 after that.
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(tag, "Time: " + (System.currentTimeMillis() - recordStartTime));
                runOnUiThread(() -> {
                    // Elapsed time comes from the clock, not from counting ticks, so a late tick
                    // still shows the true length.
                    long totalSeconds = (System.currentTimeMillis() - recordStartTime) / 1000;
                    String timeText = formatDuration(totalSeconds);
                    elapsedText.setText(timeText);

                    // Worked example: 12 seconds with maxDuration 30 gives 1200 / 30 = 40 percent;
                    // the min call holds the bar at 100 if a tick lands past the limit.
                    int progress = (int) (totalSeconds * 100) / maxDuration;
                    progressBar.setProgress(Math.min(progress, 100));

                    // At the limit the take stops on its own, and, like a manual stop, goes
                    // through the length check and the naming dialog.
                    if (totalSeconds >= maxDuration) {
                        stopRecording();
                    }
                });
            }
        }, 1000, 1000);
    }

    public final String formatDuration(long seconds) {
        // Minutes are not wrapped into hours: 75 gives "01:15" and 3600 gives "60:00".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The recording flag is cleared first. A take whose stop call fails is deleted.
     * The take's length is measured now from recordStartTime in whole seconds and truncated: with
     * minDuration 5, a 4.9 s take counts as 4 and is deleted with an alert. Longer takes go on to
     * the naming dialog.
     */
    public final void stopRecording() {
        try {
            recording = false;

            if (recorder != null) {
                try {
                    recorder.stopRecording();
                    recorder = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed take is discarded, so no truncated greeting is offered for upload.
                    recorder = null;
                    if (recordFile != null) {
                        recordFile.delete();
                        recordFile = null;
                    }
                }
            }
            // The timer is cancelled and the labels reset whether the take is kept or discarded,
            // so the screen is ready for a new take either way.
            cancelRecordTimer();
            recordButton.setText(R.string.record);
            elapsedText.setText("00:00");
            progressBar.setProgress(0);
            // recordFile is null here when the stop call failed or no take was started, and then
            // no dialog or alert follows.
            if (recordFile != null) {
                long totalSeconds = (System.currentTimeMillis() - recordStartTime) / 1000;
                if (totalSeconds < minDuration) {
                    recordFile.delete();
                    String message = String.format(getString(R.string.min_duration), minDuration);
                    ViewUtils.showAlertDialog(this, null, message, false);
                    elapsedText.setText("00:00");
                    progressBar.setProgress(0);
                } else {
                    // Only takes that pass the minimum length reach the naming dialog, which
                    // receives the file's path for upload.
                    showNameDialog(recordFile.getPath());
                }
            }
        } catch (Exception e) {
            Log.e(tag, "stopRecording: ", e);
        }
    }

    public final void showNameDialog(String uploadingFile) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setPadding(AppController.scaleCeil(10), 0, AppController.scaleCeil(10), 0);

        EditText editText = new EditText(this);
        linearLayout.addView(editText, ViewUtils.createWrapHeightLinear());
        editText.setHint(R.string.greeting_name);
        editText.setTextColor(theme.getColor("key_rowTextBlack"));
        editText.setHintTextColor(theme.getColor("key_greyColor"));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Names are capped at 48 characters as they are typed.
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(48)
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_greeting_name);
        // The dialog cannot be dismissed by tapping outside it, so the user must either delete the
        // take or save it.
        builder.setCancelable(false);
        builder.setView(linearLayout);
        // Delete removes the local take and clears currentFileId, so later upload callbacks for it
        // no longer match.
        builder.setNegativeButton(R.string.delete, (dialog, which) -> {
            dialog.dismiss();
            currentFileId = null;
            if (recordFile != null) {
                recordFile.delete();
            }
        });
        // Save trims the name and starts the upload; the greeting-add request that uses the name
        // is sent only after the upload finishes.
        builder.setPositiveButton(R.string.save, (dialog, which) -> {
            greetingName = editText.getText().toString().trim();
            uploadFile(uploadingFile);
        });
        // Kept in the alertDialog field so onGreetingAddDone and onDestroy can dismiss it later.
        alertDialog = builder.create();
        alertDialog.show();

        // getButton returns the button only after show(), which is why this comes after the dialog
        // is shown. Save starts disabled.
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input such as "   " trims to length 0 and keeps Save disabled.
                button.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public final void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    @Override
    public void onDownloadProgress(String fileId, final long loaded, final long total) {
        ProgressNotifier.notifyDownloadProgress(this, fileId, loaded, total);
    }

    @Override
    public void onUploadProgress(String fileId, final long loaded, final long total) {
        ProgressNotifier.notifyUploadProgress(this, fileId, loaded, total);
    }

    public final void uploadFile(String file) {
        // The local path serves as the file id, as both arguments to enqueueUpload, and is later
        // matched in onUploadFinished and onUploadFailed.
        currentFileId = file;
        FileTransferManager.getInstance().enqueueUpload(currentFileId, currentFileId, 9, false);
        // The listener is registered again on each upload so this activity receives the transfer
        // callbacks.
        FileTransferManager.getInstance().setListener(this);
        // The progress dialog stays up through the upload, the greeting-add request and the list
        // refresh; onGreetingGetResult or an error path dismisses it.
        progressDialog.show();
    }

    @Override
    public void onDownloadFailed(String fileId) {
        // Only the download this screen started is handled; failures for other ids are ignored
        // here.
        if (fileId.equals(downloadFileId)) {
            runOnUiThread(this::onDownloadError);
        }
    }

    @Override
    public void onDownloadFinished(String fileId, File destFile) {
        if (fileId.equals(downloadFileId)) {
            // A refresh rebuilds every row, and addGreetingRow then finds the downloaded file and
            // shows the play icon.
            runOnUiThread(this::refreshGreetings);
        }
    }

    private void onDownloadError() {
        progressDialog.dismiss();
        ViewUtils.showAlertDialog(activity, null, getString(R.string.request_error_repeat), false);
    }

    @Override
    public void onUploadFailed(String fileId) {
        // Failures for any other upload are ignored.
        if (fileId.equals(currentFileId)) {
            runOnUiThread(this::showUploadError);
        }
    }

    private void showUploadError() {
        progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error_upload_file);
        // Cancel leaves currentFileId set, but nothing else retries the upload afterwards.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(R.string.repeat, (dialog, which) -> onRepeatUploadClicked(dialog, which));
        builder.create().show();
    }

    private void onRepeatUploadClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A retry uploads the same local path again, since currentFileId still holds it.
        if (currentFileId != null) {
            uploadFile(currentFileId);
        }
    }

    @Override
    public void onUploadFinished(String fileId, final String fileName) {
        if (fileId.equals(currentFileId)) {
            // The server-side file name from the upload is passed on, and greetingName is read
            // from the field set by the dialog.
            runOnUiThread(() -> addGreetingWithName(fileName));
        }
    }

    private void addGreetingWithName(String uploadedFileName) {
        addGreeting(uploadedFileName, greetingName);
    }

    public final void addGreeting(String uploadedFileName, String greetingName) {
        // The activity may have closed while the upload ran, and then no request is sent and no
        // views are touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Without a server connection the progress dialog is dismissed and the greeting is not
        // registered.
        boolean connectionChecked = ViewUtils.checkServerConnectionOrShowDialog(this);
        if (connectionChecked) {
            progressDialog.show();
            // The reply arrives through the callback, which moves its work onto the UI thread.
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGreetingAdd, new GreetingMethods.Request.GreetingAdd(uploadedFileName, greetingName),
                    object -> onGreetingAddResult(uploadedFileName, object));
        } else {
            progressDialog.dismiss();
        }
    }

    private void onGreetingAddResult(String uploadedFileName, final WSObjects.WSObject object) {
        runOnUiThread(() -> {
            if (object instanceof GreetingMethods.Request.GreetingAdd.Result) {
                // Only a matching result type counts as success; any other object, including an
                // error reply, shows the retry alert and keeps the local file under its UUID name.
                saveRecordingAs(uploadedFileName, this::onGreetingAddDone);
            } else {
                progressDialog.dismiss();
                ViewUtils.showAlertDialog(activity, null, getString(R.string.request_error_repeat), false);
            }
        });
    }

    private void onGreetingAddDone() {
        // Closes the naming dialog left open since Save, then reloads the list so the new custom
        // greeting appears.
        alertDialog.dismiss();
        refreshGreetings();
    }

    public final void saveRecordingAs(String fileName, Runnable callback) {
        // The take is renamed to the server file name plus ".wav" in the same media folder. The
        // callback runs whether or not there was a file to rename.
        if (recordFile != null && recordFile.exists()) {
            recordFile.renameTo(new File(FileTransferManager.getInstance().getMediaDir(4), fileName + ".wav"));
        }
        callback.run();
    }

    public final void refreshGreetings() {
        boolean connectionChecked = ViewUtils.checkServerConnectionOrShowDialog(this);
        // Without a connection, or once the activity is closing, the progress dialog is dismissed
        // so a spinner from an earlier step does not stay up.
        if (connectionChecked && !isFinishing() && !isDestroyed()) {
            progressDialog.show();
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGreetingGet, new GreetingMethods.Request.GreetingGet(), 10000, this::onGreetingGetResult);
        } else {
            progressDialog.dismiss();
        }
    }

    private void onGreetingGetResult(final WSObjects.WSObject object) {
        runOnUiThread(() -> {
            // The progress dialog closes on any reply; on a reply of another type the old rows
            // stay as they are.
            progressDialog.dismiss();
            if (object instanceof GreetingMethods.Request.GreetingGet.Result) {
                // Both lists are cleared before rebuilding, so repeated refreshes never duplicate
                // rows.
                defaultGreetingsLayout.removeAllViews();
                customGreetingsLayout.removeAllViews();
                GreetingMethods.Request.GreetingGet.Result result = (GreetingMethods.Request.GreetingGet.Result) object;
                int order = 0;
                // A divider follows every row except the last: with 3 greetings, order 1 and 2
                // give true and order 3 gives false.
                for (GreetingMethods.Greeting greeting : result.defaultGreetings) {
                    order++;
                    addGreetingRow(defaultGreetingsLayout, greeting, result.currentGreetingId, false, order < result.defaultGreetings.length);
                }
                order = 0;
                for (GreetingMethods.Greeting greeting : result.customGreetings) {
                    order++;
                    addGreetingRow(customGreetingsLayout, greeting, result.currentGreetingId, true, order < result.customGreetings.length);
                }
                // A card whose list is empty is hidden instead of showing only its title.
                defaultGreetingsCard.setVisibility(result.defaultGreetings.length > 0 ? View.VISIBLE : View.GONE);
                customGreetingsCard.setVisibility(result.customGreetings.length > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Playback always stops. During a recording the first back press only stops the take,
        // which then goes through the length check and naming dialog, and the screen stays open.
        stopPlayback();
        if (recordTimer != null) {
            stopRecording();
        } else {
            super.onBackPressed();
        }
    }

    public final void addGreetingRow(LinearLayout container, GreetingMethods.Greeting greeting, String currentId, boolean custom, boolean showDivider) {
        // Marks the row with a check when its id equals the server's current greeting id.
        boolean isCurrentGreeting = greeting.id.equals(currentId);
        File greetingFile = new File(AppController.getCacheDirectory(), greeting.fileId + ".wav");
        // Whether the file exists is read once when the row is built, and the click handler keeps
        // that value until the next refresh rebuilds the row.
        boolean downloaded = greetingFile.exists();
        RowVoiceMail rowView = new RowVoiceMail(this);
        container.addView(rowView, ViewUtils.createWrapHeightLinear());
        rowView.text.setText(greeting.name);
        rowView.checkIcon.setVisibility(isCurrentGreeting ? View.VISIBLE : View.GONE);
        // The play or download icon is hidden when the greeting has no file id.
        rowView.downloadIcon.setVisibility(greeting.fileId != null ? View.VISIBLE : View.GONE);
        rowView.downloadIcon.setImageResource(downloaded ? R.drawable.exo_icon_play : R.drawable.ic_download);
        // Tapping the row makes it the active greeting, passing on whether it came from the custom
        // list.
        rowView.content.setOnClickListener(v -> onGreetingTypeClicked(isCurrentGreeting, greeting, custom, v));
        rowView.content.setOnLongClickListener(v -> onGreetingLongClick(greeting, v));
        // The same icon either plays a downloaded file or starts its download, depending on the
        // value captured above.
        rowView.downloadIcon.setOnClickListener(v -> onGreetingPlayClicked(downloaded, rowView, greetingFile, greeting, v));

        if (showDivider) {
            View deviderLine = new View(this);
            LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(-1, 1);
            // The row divider is indented by 50 scaled units on the left only.
            layoutParams.setMargins(AppController.scaleCeil(50), 0 ,0, 0);
            container.addView(deviderLine, layoutParams);
            deviderLine.setBackgroundColor(theme.getColor("key_deviderGrey"));
        }
    }

    private void onGreetingTypeClicked(boolean isCurrentGreeting, GreetingMethods.Greeting greeting, boolean custom, View v) {
        // Tapping the greeting that is already current sends no request.
        if (!isCurrentGreeting) {
            setGreeting(greeting.id, custom);
        }
    }

    private boolean onGreetingLongClick(GreetingMethods.Greeting greeting, View v) {
        ArrayList<AccountOption> optionList = new ArrayList<>();
        optionList.add(new AccountOption(getString(R.string.delete), R.drawable.ic_delete_black_24dp));
        new AccountPickerDialog(activity, greeting.name, optionList).show((dialog, which) -> onGreetingMenuItem(greeting, which));
        // Returning true consumes the long press, so the row's normal click does not also fire.
        return true;
    }

    private void onGreetingMenuItem(GreetingMethods.Greeting greeting, int which) {
        // Index 0 is the only option in the list, delete.
        if (which == 0) {
            removeGreeting(greeting.id);
        }
    }

    private void onGreetingPlayClicked(boolean downloaded, RowVoiceMail rowView, File greetingFile, GreetingMethods.Greeting greeting, View v) {
        if (downloaded) {
            // A second tap on the icon that is playing stops it; a tap on another row's icon
            // switches playback to that file.
            if (rowView.downloadIcon.equals(playingView)) {
                stopPlayback();
            } else {
                playFile(rowView.downloadIcon, greetingFile);
            }
        } else {
            // Downloads start only when both the storage-permission call and the network check
            // return true.
            if (ViewUtils.requestWriteStoragePermission(activity, permissionCheckCode)
                    && ViewUtils.checkNetworkOrShowDialog(activity)) {
                progressDialog.show();
                // Set before the download starts, so the finish and failure callbacks can match
                // it.
                downloadFileId = greeting.fileId;
                FileTransferManager.getInstance().downloadToPath(greeting.fileId, greeting.id, greeting.fileId + ".wav", true);
                FileTransferManager.getInstance().setListener(this);
            }
        }
    }

    public final void playFile(ImageView view, File greetingFile) {
        try {
            // Releases any earlier player and resets its icon before this file takes over the
            // shared views.
            stopPlayback();
            // Sets the record button to "stop", and onRecordClicked then sends its tap to
            // stopPlayback.
            recordButton.setText(R.string.stop);
            playingView = view;
            view.setImageResource(R.drawable.ic_pause_black_24dp);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(greetingFile.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            // MediaPlayer reports its duration and position in milliseconds.
            int duration = mediaPlayer.getDuration();
            playbackTimer = new CountDownTimer(duration * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    VoiceMailActivity.this.runOnUiThread(() -> {
                        // Position in milliseconds divided by 1000 gives the whole seconds shown,
                        // for example 7400 gives 7.
                        int ellapsed = mediaPlayer.getCurrentPosition() / 1000;
                        elapsedText.setText(formatDuration(ellapsed));
                        // Worked example: at position 3000 of a 10000 duration the bar shows 3000
                        // * 100 / 10000 = 30.
                        progressBar.setProgress(mediaPlayer.getCurrentPosition() * 100 / duration);
                    });
                }

                @Override
                public void onFinish() {

                }
            }.start();
        } catch (IOException e) {
            Log.e(tag, "playFile: " + e.getMessage());
            // A file that cannot be opened or prepared leaves the views reset by stopPlayback
            // instead of stuck on the pause icon.
            stopPlayback();
        }
    }

    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        stopPlayback();
    }

    public final void stopPlayback() {
        try {
            // Resetting the label here is why startRecording and playFile set their own label only
            // after calling this method.
            recordButton.setText(R.string.record);
            if (playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // The player is released after stopping, and the field is then set to null, so a
                // second call finds nothing to release.
                mediaPlayer.release();
            }
            mediaPlayer = null;
            progressBar.setProgress(0);
            // Puts the play image back on the row icon that showed pause, then forgets it so the
            // next tap on it starts playback again.
            if (playingView != null) {
                playingView.setImageResource(R.drawable.ic_play_button);
                playingView = null;
            }
            elapsedText.setText("00:00");
        } catch (Exception e) {
            Log.e(tag, "stop: ", e);
        }
    }

    public final void removeGreeting(String id) {
        boolean connectionChecked = ViewUtils.checkServerConnectionOrShowDialog(this);
        if (connectionChecked) {
            progressDialog.show();
            // A successful removal triggers a full refresh, and other replies show the retry
            // alert.
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGreetingRemove, new GreetingMethods.Request.GreetingRemove(id), this::onGreetingRemoveResult);
        }
    }

    private void onGreetingRemoveResult(final WSObjects.WSObject object) {
        runOnUiThread(() -> {
            if (object instanceof GreetingMethods.Request.GreetingRemove.Result) {
                refreshGreetings();
            } else {
                progressDialog.dismiss();
                ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This branch only calls hasWriteStoragePermission and leaves its result unused.
        if (requestCode == permissionCheckCode) {
            ViewUtils.hasWriteStoragePermission(this);
        }
    }

    public final void setGreeting(String greetingId, boolean custom) {
        boolean connectionChecked = ViewUtils.checkServerConnectionOrShowDialog(this);
        if (connectionChecked) {
            progressDialog.show();
            // A default greeting goes in the first slot, a custom one in the second
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGreetingSet, new GreetingMethods.Request.GreetingSet(custom ? null : greetingId, custom ? greetingId : null), this::onGreetingSetResult);
        }
    }

    private void onGreetingSetResult(final WSObjects.WSObject object) {
        runOnUiThread(() -> {
            // The check mark moves only after the refresh, because rows take the current id from
            // the greeting list.
            if (object instanceof GreetingMethods.Request.GreetingSet.Result) {
                refreshGreetings();
            } else {
                progressDialog.dismiss();
                ViewUtils.showAlertDialog(this, null, getString(R.string.request_error_repeat), false);
            }
        });
    }

    @Override
    public void onDestroy() {
        // alertDialog is set only once a take has reached the naming step.
        if (alertDialog != null)
            alertDialog.dismiss();
        // Dialogs are dismissed before the window goes away, and playback and the timer stop so no
        // tick runs after destroy.
        progressDialog.dismiss();
        stopPlayback();
        cancelRecordTimer();
        // The recorder is stopped directly rather than through stopRecording, so no naming dialog
        // or alert opens while the activity is being destroyed.
        recording = false;
        if (recorder != null) {
            try {
                recorder.stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        super.onDestroy();
    }
}
