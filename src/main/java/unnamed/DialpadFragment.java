/*
 * Runs the dialpad screen: each key press becomes a DTMF tone, a synthetic key event typed into
 * the digits field, a country guess for "+" numbers and a show-or-hide decision for the chat
 * button. Text changes go through afterTextChanged, which tells the host activity (the
 * DigitsListener set in onResume) and enables or disables the delete button. The call button
 * stores the number as the last dialed one and starts a call, and the chat button asks the server
 * over the WebSocket to create a direct channel, then opens it. The tone generator is created in
 * onStart and released in onStop, both under toneLock, which playTone and stopTone also take.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.utils.protocols.ChannelMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.HashSet;
import java.util.Locale;

import tj.takom.salom.R;
import tj.takom.salom.activities.DialpadActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.Country;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.chat.ChatTextView;
import tj.takom.salom.widgets.dialpad.DialpadKeyButton;
import tj.takom.salom.widgets.dialpad.DialpadSlidingRelativeLayout;
import tj.takom.salom.widgets.dialpad.DialpadView;

@SuppressWarnings("ConstantConditions")
public class DialpadFragment extends SessionFragment
        implements
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnKeyListener,
        TextWatcher,
        DialpadKeyButton.OnPressedListener {
    /**
     * Bundle key under which digitsFromIntent is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String CLEAR_DIGITS_PREF = "pref_digits_filled_by_intent";
    private static final String TAG = "DialpadFragment";
    /**
     * Guards toneGenerator, so that creation in onStart and release in onStop cannot overlap a
     * start or stop of a tone.
     */
    public final Object toneLock = new Object();
    /**
     * Key views currently held down; a tone started for a held key keeps playing until this set
     * becomes empty, and the zero long press checks it to know whether a '0' was already typed.
     */
    public final HashSet<View> pressedKeys = new HashSet<>(12);
    public EditText digits;
    public DialpadView dialpadView;
    public DigitsListener listener;
    /**
     * Loaded from preferences in onResume and reset in onPause; placeCall puts it back into the
     * field when that is empty.
     */
    public String lastDialed = "";
    public ChatTextView countryText;
    public CountryPicker countryPicker;
    /**
     * When true, pressKey guesses the country from a "+" prefix and updates the country label.
     */
    public boolean formatNumbers = false;
    public int slideInDuration;
    /**
     * Together with firstCreate, lets handleOpenNumberIntent fill the digits; handleActivityIntent
     * sets it back to false.
     */
    public boolean pendingIntentDial = false;
    /**
     * True when the digits came from an ACTION_OPEN_NUMBER intent; becomes false once the field is
     * emptied and survives recreation through the saved state.
     */
    public boolean digitsFromIntent;
    public View deleteButton;
    public View chatButton;
    public FloatingActionButtonController fabHelper;

    public ToneGenerator toneGenerator;
    /**
     * Consumed in onStop, which clears the digits once and resets the flag.
     */
    public boolean clearPending;

    /**
     * Copy of the system DTMF-tone setting read in onResume; when false, both starting and
     * stopping tones return at once.
     */
    public boolean toneEnabled;
    /**
     * True only for a creation without saved state; onResume uses it to run the show path once,
     * then resets it.
     */
    public boolean firstCreate = false;
    public boolean slideAnimated = false;
    /**
     * Region code used for the country label and passed to startCallWithName; setCountry
     * overwrites it, so a region guessed in pressKey is kept for later calls.
     */
    public String countryCode;

    /**
     * True only for a DIAL or VIEW intent whose add_call_mode extra is true; null gives false.
     * handleActivityIntent skips number handling for such intents.
     */
    public static boolean isAddCallIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        final String action = intent.getAction();
        return (Intent.ACTION_DIAL.equals(action) || Intent.ACTION_VIEW.equals(action))
                && intent.getBooleanExtra("add_call_mode", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        countryPicker = CountryPicker.create(getActivity());

        // A null bundle means a fresh creation, not a restore, so the intent number may be applied
        // in onResume.
        firstCreate = savedInstanceState == null;

        final AppController app = AppController.getInstance();
        // Saved country choice, falling back to the user's region when none has been stored.
        countryCode = app.getStringPref("pref_selected_country",
                PhoneFormatter.getUserRegion());
        formatNumbers = app.getBooleanPref("pref_format_number",
                true);

        if (savedInstanceState != null) {

            digitsFromIntent = savedInstanceState.getBoolean(CLEAR_DIGITS_PREF);
        }
        // Duration used for the floating button animation when the dialpad slides in.
        slideInDuration = getResources()
                .getInteger(R.integer.dialpad_slide_in_duration);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_dialpad, container, false);
        // Builds the hardware layer for the inflated tree right after inflation.
        parent.buildLayer();

        dialpadView = parent.findViewById(R.id.dialpad_view);
        dialpadView.setCanDigitsBeEdited(true);
        digits = dialpadView.getDigits();
        digits.setTypeface(ViewUtils.getRobotoTypeface());
        digits.setOnClickListener(this);
        digits.setOnKeyListener(this);
        digits.setOnLongClickListener(this);
        // The fragment watches its own field; the formatting watchers are added after it.
        digits.addTextChangedListener(this);

        // On Lollipop and later, the formatting watcher is built with the country code known at
        // this moment, so later setCountry calls do not change how it formats; older versions get
        // the default-locale watcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            digits.setElegantTextHeight(false);
            digits.addTextChangedListener(new PhoneNumberFormattingTextWatcher(countryCode));
        } else {
            digits.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        // Key buttons are bound only when the layout contains the "one" key.
        if (parent.findViewById(R.id.one) != null) {
            bindDialpadButtons(parent);

        }

        deleteButton = dialpadView.getDeleteButton();
        if (deleteButton != null) {

            deleteButton.setOnClickListener(this);
            deleteButton.setOnLongClickListener(this);
        }
        chatButton = dialpadView.getChatButton();
        if (chatButton != null) {

            chatButton.setOnClickListener(this);
            chatButton.setOnLongClickListener(this);
        }
        // Touches on the empty area go to onSpacerTouch, which may hand them to the host activity.
        parent.findViewById(R.id.spacer).setOnTouchListener(this::onSpacerTouch);

        // The cursor stays hidden until the user taps the field or long-presses it.
        digits.setCursorVisible(false);

        View floatingActionButtonContainer = parent.findViewById(
                R.id.dialpad_floating_action_button_container);
        ImageButton floatingActionButton =
                parent.findViewById(R.id.dialpad_floating_action_button);
        floatingActionButton.setOnClickListener(this);
        // Wraps the call button and its container so that onHiddenChanged can animate them in and
        // out.
        fabHelper = new FloatingActionButtonController(
                getActivity(), floatingActionButtonContainer, floatingActionButton);

        countryText = dialpadView.findViewById(R.id.countryTv);
        // Colours come from theme keys in sessionStore rather than from resources.
        countryText.setTextColor(sessionStore.getColor("key_rowTextBlack"));

        ImageView arrow = dialpadView.findViewById(R.id.countryArrow);
        arrow.setColorFilter(sessionStore.getColor("key_rowTextBlack"));
        dialpadView.findViewById(R.id.countryLyt).setOnClickListener(v -> openCountryPicker(v));

        dialpadView.findViewById(R.id.dialpad_divider).setBackgroundColor(sessionStore.getColor("key_deviderGrey"));
        dialpadView.findViewById(R.id.dialpad_divider1).setBackgroundColor(sessionStore.getColor("key_deviderGrey"));

        // Shows the name of the country loaded in onCreate.
        setCountry(countryCode);

        return parent;
    }

    public void setSlideAnimated(boolean animate) {
        slideAnimated = animate;
    }

    public boolean isSlideAnimated() {
        return slideAnimated;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The host must be a DialpadActivity, because hideDialpadView is called on it.
        DialpadActivity activity = ((DialpadActivity) getActivity());
        DialpadView view = getView().findViewById(R.id.dialpad_view);
        if (activity == null) {
            return;
        }
        // On show, the button is first made invisible so that animateIn starts from hidden; a zero
        // duration shows it with no visible slide when slideAnimated is false.
        if (!hidden) {
            if (slideAnimated) {
                view.animateShow();
            }
            fabHelper.setVisible(false);
            fabHelper.animateIn(slideAnimated ? slideInDuration : 0);
            activity.hideDialpadView();
            digits.requestFocus();
        }
        // On hide, the button either animates out or is hidden at once, matching the slideAnimated
        // setting.
        if (hidden) {
            if (slideAnimated) {
                fabHelper.animateOut();
            } else {
                fabHelper.setVisible(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // Dispatches by view id: the call button places a call, the delete button goes through
        // pressKey like a digit, tapping the field reveals the cursor, and the chat button starts
        // a direct channel.
        if (resId == R.id.dialpad_floating_action_button) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            placeCall();
        } else if (resId == R.id.deleteButton) {
            // Going through pressKey means a delete is ignored while the dialpad is sliding, and
            // KEYCODE_DEL plays no tone.
            pressKey(KeyEvent.KEYCODE_DEL);
        } else if (resId == R.id.digits) {
            // The cursor is revealed only when there is text to place it in.
            if (!isDigitsEmpty()) {
                this.digits.setCursorVisible(true);
            }
        } else if (resId == R.id.createChat) {
            // Removes the spaces that the formatting watcher inserts, e.g. "+1 650 555" becomes
            // "+1650555" before the request.
            String phoneNumber = DialpadFragment.this.digits.getText().toString().replace(" ", "");
            createDirectChannel(phoneNumber);
        } else {

            Log.wtf(TAG, "Unexpected onClick() event from: " + view);
            return;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        int resId = view.getId();
        if (resId == R.id.digits) {
            // Enter in the field places the call and is consumed; any other key returns false so
            // the EditText handles it.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                placeCall();
                return true;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs for every edit, and setDigits also calls it directly.
     */
    @Override
    public void afterTextChanged(Editable input) {

        // An emptied field forgets that its number came from an intent and hides the cursor again.
        if (isDigitsEmpty()) {

            digitsFromIntent = false;

            digits.setCursorVisible(false);
        }

        // The listener receives the text as displayed, formatting spaces included.
        if (listener != null) {
            listener.onDigitsChanged(digits.getText().toString());
        }

        updateDeleteButton();
    }

    @Override
    public boolean onLongClick(View view) {
        digits.getText();
        final int id = view.getId();
        // A long press on delete clears everything, which also resets the country label.
        if (id == R.id.deleteButton) {
            clearDigits();
            return true;
        } else if (id == R.id.zero) {

            // The short press already typed a '0'; replace it with '+'.
            if (pressedKeys.contains(view)) {
                deleteMatchingChar('0');
            }

            // The plus is typed at the cursor after any '0' that was just removed, so a long press
            // on zero yields "+" instead of "0".
            pressKey(KeyEvent.KEYCODE_PLUS);
            // The zero's tone was started with no end time, so it must be stopped here; removing
            // the key keeps the later release from seeing it as held.
            stopTone();
            pressedKeys.remove(view);
            return true;
        }
        // A long press on the field shows the cursor and returns false so the default long-press
        // handling still runs.
        if (view.getId() == R.id.digits) {
            digits.setCursorVisible(true);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any held-key tone and forgets held keys, since release events may not arrive while
        // paused.
        stopTone();
        pressedKeys.clear();
        // Cleared here and loaded again from preferences in onResume.
        lastDialed = "";

    }

    @Override
    public void onResume() {
        super.onResume();

        final DialpadActivity activity = (DialpadActivity) getActivity();
        // The host activity becomes the digits listener; the cast assumes it is a DialpadActivity.
        listener = activity;

        loadLastDialed();

        final ContentResolver contentResolver = activity.getContentResolver();
        // The system default of 1 is used when the setting is absent, so tones are on unless the
        // setting says 0.
        toneEnabled =
                Settings.System.getInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING, 1)
                        == 1;

        pressedKeys.clear();

        handleActivityIntent(getActivity());
        updateDeleteButton();

        // On a fresh creation no hidden-state change happens, so the show path is run by hand
        // once.
        if (firstCreate) {
            onHiddenChanged(false);
        }
        firstCreate = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(CLEAR_DIGITS_PREF, digitsFromIntent);
    }

    @Override
    public void onStart() {
        super.onStart();

        long start = System.currentTimeMillis();
        // Created only if absent; a RuntimeException leaves it null, and playTone and stopTone
        // then log and return.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    // DTMF stream at volume 60 on the ToneGenerator scale of 0 to 100.
                    toneGenerator = new ToneGenerator(
                            AudioManager.STREAM_DTMF, 60);
                } catch (RuntimeException e) {
                    Log.w(TAG,
                            "Exception caught while creating local tone generator: "
                                    + e);
                    toneGenerator = null;
                }
            }
        }
        long diffMillis = System.currentTimeMillis() - start;
        // Creation time is logged only when it took more than 50 ms.
        if (diffMillis > 50) {
            Log.i(TAG, "Time for ToneGenerator creation: " + diffMillis);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Released under the lock so that no tone call can use a released generator.
        synchronized (toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }

        if (clearPending) {
            clearPending = false;
            clearDigits();
        }
    }

    @Override
    public void onKeyPressedChanged(View view, boolean pressed) {
        // A press types its key through pressKey and records the view, even for an unknown id; a
        // release stops the tone only when no other key is still held.
        if (pressed) {
            int vid = view.getId();
            if (vid == R.id.one) {
                pressKey(KeyEvent.KEYCODE_1);
            } else if (vid == R.id.two) {
                pressKey(KeyEvent.KEYCODE_2);
            } else if (vid == R.id.three) {
                pressKey(KeyEvent.KEYCODE_3);
            } else if (vid == R.id.four) {
                pressKey(KeyEvent.KEYCODE_4);
            } else if (vid == R.id.five) {
                pressKey(KeyEvent.KEYCODE_5);
            } else if (vid == R.id.six) {
                pressKey(KeyEvent.KEYCODE_6);
            } else if (vid == R.id.seven) {
                pressKey(KeyEvent.KEYCODE_7);
            } else if (vid == R.id.eight) {
                pressKey(KeyEvent.KEYCODE_8);
            } else if (vid == R.id.nine) {
                pressKey(KeyEvent.KEYCODE_9);
            } else if (vid == R.id.zero) {
                pressKey(KeyEvent.KEYCODE_0);
            } else if (vid == R.id.pound) {
                pressKey(KeyEvent.KEYCODE_POUND);
            } else if (vid == R.id.star) {
                pressKey(KeyEvent.KEYCODE_STAR);
            } else {
                Log.wtf(TAG, "Unexpected onTouch(ACTION_DOWN) event from: " + view);
            }
            pressedKeys.add(view);
        } else {
            pressedKeys.remove(view);
            if (pressedKeys.isEmpty()) {

                stopTone();
            }
        }
    }

    /**
     * Nothing happens unless the connection check passes; otherwise the check shows its own
     * dialog. The host must be a BaseActivity for its progress dialog.
     */
    public final void createDirectChannel(final String phoneNumber) {
        if (ViewUtils.checkServerConnectionOrShowDialog(getActivity())) {
            final BaseActivity activity = (BaseActivity) getActivity();
            activity.progressDialog.show();
            // The region is resolved from the number itself, not from the country selected on the
            // dialpad.
            String region = PhoneFormatter.resolveRegion(phoneNumber);

            // Direct-message channel request with no other members, carrying the number and its
            // region.
            final ChannelMethods.Request.CreateChannel cc =
                    new ChannelMethods.Request.CreateChannel(
                            "DM", new String[0], phoneNumber, region);

            // Waits up to 20000 ms; the callback may run off the main thread, so
            // handleChannelResponse hands it over.
            WebSocketClient.getInstance().sendRequest(
                    ProtocolMethods.requestCreateChannel,
                    cc,
                    20000L,
                    response -> handleChannelResponse(activity, phoneNumber, response));

        }
    }

    private void handleChannelResponse(
            BaseActivity activity,
            String phoneNumber,
            WSObjects.WSObject response
    ) {
        // Moves the response onto the main thread before any UI is touched.
        AppController.postToMain(() -> onChannelCreated(activity, response, phoneNumber));
    }

    private void onChannelCreated(
            BaseActivity activity,
            WSObjects.WSObject response,
            String phoneNumber
    ) {
        // If the activity is finishing or destroyed, nothing is shown and the progress dialog is
        // left as it is.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        activity.progressDialog.dismiss();

        // A Result creates the local channel, then opens the chat and closes the host activity.
        if (response instanceof ChannelMethods.Request.CreateChannel.Result) {
            ChannelMethods.Request.CreateChannel.Result createdResult =
                    ((ChannelMethods.Request.CreateChannel.Result) response);

            ChatManager.getInstance().createNewChannel(
                    createdResult,
                    channel -> {
                        ChatActivity.start(activity, channel, ChatActivity.actionOpenChat);
                        activity.finish();
                    });
        } else {

            // Any response that is not a Result is treated as a WSError; id -2 selects the timeout
            // message, any other id the generic server error.
            WSObjects.WSError error = (WSObjects.WSError) response;

            String eText = (error.id == -2)
                    ? getString(R.string.request_timeout)
                    : getString(R.string.server_error);

            AlertDialog.Builder builder = ViewUtils.buildAlertDialog(activity, null, eText);

            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            // OK retries with the same number; Cancel only dismisses.
            builder.setPositiveButton(R.string.ok,
                    (dialog, which) -> retryCreateChannel(phoneNumber, dialog, which));

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Dismisses the error dialog, then runs the whole request again, progress dialog included.
     */
    private void retryCreateChannel(String phone, DialogInterface dialog, int which) {
        dialog.dismiss();
        createDirectChannel(phone);
    }

    // Touches on the empty area are handed to the activity only while no digits are entered.
    private boolean onSpacerTouch(View view, MotionEvent motionEvent) {
        // The host activity must implement TouchConsumer; with no activity the touch is still
        // consumed, and with digits entered it passes on.
        if (isDigitsEmpty()) {
            if (getActivity() != null) {
                return ((TouchConsumer) getActivity()).consumeTouch();
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the choice and updates the label; the formatting watcher keeps the code it was built
     * with.
     */
    private void selectCountry(Country country) {
        AppController.getInstance()
                .putStringPref("pref_selected_country", country.getCode());
        setCountry(country.getCode());
    }

    /**
     * Removes the character just before the selection start only if it equals c, e.g. "120" with
     * the cursor at the end becomes "12"; with the cursor at position 0 nothing happens.
     * setSelection collapses any selection first.
     */
    public final void deleteMatchingChar(char c) {
        final int start = digits.getSelectionStart();
        if (start > 0) {
            final Editable text = digits.getText();
            if (c == text.charAt(start - 1)) {
                digits.setSelection(start);
                digits.getText().delete(start - 1, start);
            }
        }
    }

    /**
     * A null or empty stored value becomes "".
     */
    public final void loadLastDialed() {
        lastDialed = AppController.getInstance()
                .getStringPref("pref_last_dialed_num", "");
        if (lastDialed == null || lastDialed.isEmpty()) {
            lastDialed = "";
        }
    }

    /**
     * Short feedback tone of 100 ms.
     */
    public final void playTone(int tone) {

        startToneWithDuration(tone, 100);
    }

    /**
     * A duration of -1 plays until stopTone is called; pressKey relies on this for held keys.
     */
    public final void startToneWithDuration(int tone, int duration) {
        if (!toneEnabled) {
            return;
        }
        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Silent and vibrate ringer modes suppress tones even when the DTMF setting is on.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            toneGenerator.startTone(tone, duration);
        }
    }

    /**
     * Same guards as starting: nothing happens when tones are off or no generator exists.
     */
    public final void stopTone() {
        if (!toneEnabled) {
            return;
        }

        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "stopTone: mToneGenerator == null");
                return;
            }

            toneGenerator.stopTone();
        }
    }

    /**
     * Skipped while detached; the delete button is enabled only when there is something to delete.
     */
    public final void updateDeleteButton() {
        if (getActivity() == null) {
            return;
        }

        final boolean notEmpty = !isDigitsEmpty();
        deleteButton.setEnabled(notEmpty);

    }

    /**
     * With nothing stored, a negative-acknowledge tone is the only feedback; otherwise the number
     * is filled in and the cursor moved to its end.
     */
    public final void restoreLastDialed() {
        if (TextUtils.isEmpty(lastDialed)) {
            playTone(ToneGenerator.TONE_PROP_NACK);
        } else {
            digits.setText(lastDialed);
            digits.setSelection(digits.getText().length());
        }
    }

    /**
     * The first press on an empty field recalls the last number, and a second press calls it.
     */
    public final void placeCall() {
        if (isDigitsEmpty()) {

            restoreLastDialed();
        } else {
            String phoneNumber = digits.getText().toString().trim();
            // Text made only of spaces is cleared instead of dialled.
            if (TextUtils.isEmpty(phoneNumber)) {
                clearDigits();
            } else {
                Log.d(TAG, phoneNumber);
                boolean formatNumber = AppController.getInstance()
                        .getBooleanPref("pref_format_number", false);

                // Stored before the call starts, so it is the one restored next time; the format
                // preference here defaults to false.
                AppController.getInstance()
                        .putStringPref("pref_last_dialed_num", phoneNumber);
                ViewUtils.startCallWithName(getActivity(), phoneNumber, formatNumber, countryCode);
            }
        }
    }

    /**
     * Counts every character, formatting spaces included.
     */
    public final boolean isDigitsEmpty() {
        return digits.length() == 0;
    }

    public final boolean hasDigitsView() {
        return digits != null;
    }

    /**
     * Safe before the view exists; the label goes back to the current countryCode, which may be a
     * code guessed in pressKey.
     */
    public void clearDigits() {
        if (digits != null) {
            digits.getText().clear();
            setCountry(countryCode);
        }
    }

    /**
     * Binds the twelve keys to onKeyPressedChanged; zero also gets a long-click listener for
     * typing "+".
     */
    public final void bindDialpadButtons(View parent) {
        ((DialpadKeyButton) parent.findViewById(R.id.one)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.two)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.three)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.four)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.five)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.six)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.seven)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.eight)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.nine)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.zero)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.pound)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.star)).setOnPressedListener(this);
        ((DialpadKeyButton) parent.findViewById(R.id.zero)).setOnLongClickListener(this);
    }

    /**
     * A host that is not a DialpadActivity only clears the pending flag.
     */
    public final void handleActivityIntent(Activity activity) {
        if (!(activity instanceof DialpadActivity)) {
            setPendingIntentDial(false);
            return;
        }

        Intent intent = activity.getIntent();

        // Without a digits view the pending flag stays set, so a later call can still apply the
        // intent.
        if (!hasDigitsView()) {
            return;
        }

        // Add-call intents are not treated as a request to open a number.
        if (!isAddCallIntent(intent)) {
            handleOpenNumberIntent(intent);
        }

        setPendingIntentDial(false);
    }

    public final void handleOpenNumberIntent(Intent intent) {
        // Applied only on a fresh creation or when requested through setPendingIntentDial, so that
        // returning to the screen does not overwrite typed digits.
        if (!firstCreate && !pendingIntentDial) {
            return;
        }

        if (intent == null || intent.getAction() == null) {
            return;
        }

        final String action = intent.getAction();
        // The action is matched against the plain string "ACTION_OPEN_NUMBER", with the number in
        // the EXTRA_PHONE_NUMBER extra.
        if (action.equals("ACTION_OPEN_NUMBER")) {
            final String phoneNunber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
            if (phoneNunber != null) {
                digitsFromIntent = true;
                setDigits(phoneNunber);
            }
        }
    }

    /**
     * An empty string leaves the field as it is; otherwise the whole text is replaced.
     */
    public final void setDigits(String s) {
        if (s.isEmpty()) {
            return;
        }
        Editable et = digits.getText();
        String convertedNumber = s;
        et.replace(0, et.length(), convertedNumber);
        // The replacement already notifies the field's watchers, and this explicit call runs the
        // same update once more.
        afterTextChanged(et);
    }

    public void setPendingIntentDial(boolean pendingIntentDial) {
        this.pendingIntentDial = pendingIntentDial;
    }

    /**
     * The root view must be a DialpadSlidingRelativeLayout; while it is moved off position,
     * pressKey ignores presses.
     */
    public void setSlideFraction(float fraction) {
        ((DialpadSlidingRelativeLayout) getView()).setYFraction(fraction);
    }

    public void showCallRate(String rate, String symbol, String localCurrency) {
        dialpadView.setCallRateInformation(rate, symbol, localCurrency);
    }

    /**
     * Also changes the code used for later calls, not only the label.
     */
    public final void setCountry(String code) {
        countryCode = code;
        // Shows the country name in the default locale, e.g. "DE" becomes "Germany" in English.
        countryText.setText(new Locale("", code).getDisplayName());
    }

    /**
     * The picked country goes to selectCountry, which stores and applies it.
     */
    private void openCountryPicker(View view) {
        countryPicker.show(country -> selectCountry(country));
    }

    /**
     * Implemented by the host activity; its result decides whether a touch on the empty area is
     * consumed.
     */
    public interface TouchConsumer {
        boolean consumeTouch();
    }

    /**
     * Receives the full displayed text after each change; the host activity is registered in
     * onResume.
     */
    public interface DigitsListener {
        void onDigitsChanged(String to);
    }

    public EditText getDigits() {
        return digits;
    }

    public final void pressKey(int keyCode) {
        // Ignore key presses while the dialpad is missing or sliding.
        if (getView() == null || getView().getTranslationY() != 0) {

            return;
        }
        // Each key plays its DTMF tone with no end time, stopped when the key is released; DEL and
        // PLUS fall to default and play none.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                startToneWithDuration(ToneGenerator.TONE_DTMF_0, -1);
                break;
            case KeyEvent.KEYCODE_1:
                startToneWithDuration(ToneGenerator.TONE_DTMF_1, -1);
                break;
            case KeyEvent.KEYCODE_2:
                startToneWithDuration(ToneGenerator.TONE_DTMF_2, -1);
                break;
            case KeyEvent.KEYCODE_3:
                startToneWithDuration(ToneGenerator.TONE_DTMF_3, -1);
                break;
            case KeyEvent.KEYCODE_4:
                startToneWithDuration(ToneGenerator.TONE_DTMF_4, -1);
                break;
            case KeyEvent.KEYCODE_5:
                startToneWithDuration(ToneGenerator.TONE_DTMF_5, -1);
                break;
            case KeyEvent.KEYCODE_6:
                startToneWithDuration(ToneGenerator.TONE_DTMF_6, -1);
                break;
            case KeyEvent.KEYCODE_7:
                startToneWithDuration(ToneGenerator.TONE_DTMF_7, -1);
                break;
            case KeyEvent.KEYCODE_8:
                startToneWithDuration(ToneGenerator.TONE_DTMF_8, -1);
                break;
            case KeyEvent.KEYCODE_9:
                startToneWithDuration(ToneGenerator.TONE_DTMF_9, -1);
                break;
            case KeyEvent.KEYCODE_STAR:
                startToneWithDuration(ToneGenerator.TONE_DTMF_S, -1);
                break;
            case KeyEvent.KEYCODE_POUND:
                startToneWithDuration(ToneGenerator.TONE_DTMF_P, -1);
                break;
            default:
                break;
        }

        getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // A synthetic key-down lets the EditText insert or delete at the cursor just as a hardware
        // key would.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digits.onKeyDown(keyCode, event);

        final int length = digits.length();
        // With the caret at the end and nothing selected, the cursor is hidden again; it shows
        // only while editing inside the text.
        if (length == digits.getSelectionStart() && length == digits.getSelectionEnd()) {
            digits.setCursorVisible(false);
        }

        String digitsText = digits.getText().toString();
        // Only a "+" number is used for a guess, and the label changes only when guessRegionCode
        // returns a code; an empty field resets the label to countryCode.
        if (formatNumbers) {
            if (digitsText.length() > 0) {
                if (digitsText.startsWith("+")) {
                    String regionCode = PhoneFormatter.guessRegionCode(digitsText);
                    if (regionCode != null) {
                        setCountry(regionCode);
                    }
                }
            } else {
                setCountry(countryCode);
            }
        }
        // Visible only for 5 to 18 characters, counted with formatting spaces, e.g. "+1 650" has 6
        // characters and shows the button.
        chatButton.setVisibility(
                (digitsText.length() >= 5 && digitsText.length() <= 18)
                        ? View.VISIBLE
                        : View.INVISIBLE
        );
    }
}
