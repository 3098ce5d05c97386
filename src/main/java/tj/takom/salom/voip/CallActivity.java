/*
 * Drives the on-screen side of a VoIP call, for both one-to-one and conference calls. It looks up
 * a call by the id in the launch intent and builds the screen in code: video views, an answer
 * swipe button, a bottom sheet of controls and participants, and a participant grid for
 * conferences. It keeps those views in step with the call through NotificationCenter events, which
 * are registered only between onStart and onStop. Moderator actions (invite, kick, mute) go out as
 * WebSocket requests, and each response is moved to the UI thread before it touches a row.
 * setupViews must run before setCallData, because setCallData writes into views that setupViews
 * creates.
 */
package tj.takom.salom.voip;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.utils.protocols.CallMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.webrtc.RendererCommon;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.SelectUserFromChannelActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.VerticalSwipeButton;
import tj.takom.salom.widgets.rows.ConferenceItem;
import tj.takom.salom.widgets.rows.RowCallParticipants;

import unnamed.AccountDetails;
import unnamed.AccountOption;
import unnamed.AccountPickerDialog;
import unnamed.AnimationEndListener;
import unnamed.AnimationInterpolators;
import unnamed.BitmapThumbnailRequest;
import unnamed.CallBottomSheet;
import unnamed.CallManager;
import unnamed.CallTimer;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.DialpadFragment2;
import unnamed.ImageUrlFactory;
import unnamed.ManagerHelper;
import unnamed.NotificationCenter;
import unnamed.PhoneFormatter;
import unnamed.ThemeManager;
import unnamed.ViewUtils;

public class CallActivity extends AppCompatActivity implements NotificationCenter.NotificationCenterDelegate {
    static {
        // Lets vector drawables be loaded through resource references, such as view backgrounds,
        // on platforms where the framework alone cannot load them; it runs once, when the class
        // loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set in onCreate and then read by setCallData, refreshParticipants and the participant rows
     * to recognise the local user. Because it is static, a newer instance overwrites it for every
     * instance.
     */
    public static String currentAccountId;
    public final Activity activity = this;
    public CoordinatorLayout rootLayout;
    public CallBottomSheet callBottomSheet;
    public CallObject call;
    public VerticalSwipeButton answerSwipeButton;
    public RTCVideoView remoteVideoView;
    public ConferenceItem localItem;
    public RecyclerView participantRecycler;
    public ParticipantAdapter participantAdapter;
    public GridLayoutManager participantLayoutManager;
    public Animation dialpadSlideIn, dialpadSlideOut;
    public DialpadFragment2 dialpadFragment;
    public AlertDialog muteDialog = null, errorDialog = null;
    /**
     * Chooses what onResume does with the dialpad: 1 leaves it alone, 2 opens it (animated if
     * pendingDialpadShow is set), and any other value closes it. onResume resets it to 1
     * afterwards, so each pending action runs only once.
     */
    public int pendingAction = 1;
    public boolean pendingDialpadShow;
    public boolean screenFlagOn = false;
    /**
     * Zero means the call has not connected yet. Once it is set from call.connectTime, it is the
     * epoch-millisecond base for the duration shown by callTimer.
     */
    public long callStartTime = 0;
    public boolean isVideoCall = false;
    public AccountPickerDialog audioDeviceDialog;
    public boolean canKickParticipants = false;
    public boolean isConnecting = false;
    /**
     * Records which view each stream is drawn into. true puts the remote stream into the small
     * corner view remoteVideoView and the local stream into the full-screen localItem.videoView;
     * false does the reverse.
     */
    public boolean feedsSwapped = false;
    /**
     * Set when the call ends while an error dialog is open. The activity then finishes when the
     * user closes the dialog, not after the usual 500 ms delay.
     */
    public boolean finishAfterDismiss = false;
    public DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * participantItemHeight is the tile height in pixels handed to each new grid item;
     * computeItemHeight recalculates it before the adapter is rebuilt. spanCount is the column
     * count used for grids of more than two participants.
     */
    public int participantItemHeight = 200, spanCount = 2;
    /**
     * The timer is started with a 1000 ms period. Each tick writes the elapsed time, for example
     * 65 s as "01:05", into the footer, and only for a one-to-one call that has connected and is
     * not reconnecting. If the answer swipe button is still visible at that point, the overlay is
     * closed.
     */
    public CallTimer callTimer = new CallTimer(new Runnable() {
        @Override
        public void run() {
            if (callStartTime > 0 && !isConnecting && call != null && !call.isConference()) {
                String duration = DateUtils.formatElapsedTime((System.currentTimeMillis() - callStartTime) / 1000L);
                localItem.footerView.setText(duration);
                if (answerSwipeButton != null && answerSwipeButton.getVisibility() == View.VISIBLE) {
                    setOverlayVisible(false);
                }
            }
        }
    });

    /**
     * Turns a server error code into a user-facing string resource. A null code, an unlisted code,
     * and codes 106, 107, 203, 207 and 208 all fall back to server_internal_error. The last three
     * also write a diagnostic line to the log, so they can be told apart there.
     */
    public static int getErrorStringRes(Integer code) {
        if (code != null) {
            switch (code) {
                case 100:
                    return R.string.documents_not_provided;
                case 101:
                    return R.string.documents_not_yet_approved;
                case 102:
                    return R.string.documents_rejected;
                case 103:
                    return R.string.call_insufficient_funds;
                case 104:
                    return R.string.no_did_number;
                case 105:
                    return R.string.call_not_route;
                case 106:
                case 107:
                    return R.string.server_internal_error;
                case 200:
                    return R.string.call_not_avialable;
                case 202:
                    return R.string.un_auth_access_call;
                case 203:
                    Log.e("CALL_V3", "showError: INCORRECT_USE_OF_METHOD");
                    return R.string.server_internal_error;
                case 204:
                    return R.string.you_havnt_permission;
                case 205:
                    return R.string.call_already_ended;
                case 206:
                    return R.string.call_already_connected;
                case 207:
                    Log.e("CALL_V3", "showError: CANDIDATE_UPDATE_NOT_SUPPORTED");
                    return R.string.server_internal_error;
                case 208:
                    Log.e("CALL_V3", "showError: CALL_ID_ALREADY_IN_USE");
                    return R.string.server_internal_error;
                case 209:
                    return R.string.conf_max_users_error;
                case 211:
                    return R.string.havnt_call_permission;
                default:
                    break;
            }
        }

        return R.string.server_internal_error;
    }

    /**
     * NEW_TASK lets this start from a non-activity context such as a service. SINGLE_TOP stops a
     * second copy being stacked when the screen is already on top.
     */
    public static void startCall(Context ctx, String callId) {
        final Intent i = new Intent(ctx, CallActivity.class);
        i.putExtra("CALL_ID", callId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(i);
    }

    /**
     * Clearing the selected state first means a null device leaves the toggle unselected with its
     * current background. Earpiece and speaker share one drawable and differ only by the selected
     * state; headset and Bluetooth each switch the background.
     */
    public void updateAudioButton(CallAudioManager.AudioDevice device, CompoundButton toggle) {
        toggle.setSelected(false);
        if (device == null) {
            return;
        }

        if (device.equals(CallAudioManager.AudioDevice.EARPIECE)) {
            toggle.setBackgroundResource(R.drawable.btn_compound_audio);
        } else if (device.equals(CallAudioManager.AudioDevice.SPEAKER_PHONE)) {
            toggle.setBackgroundResource(R.drawable.btn_compound_audio);
            toggle.setSelected(true);
        } else if (device.equals(CallAudioManager.AudioDevice.WIRED_HEADSET)) {
            toggle.setBackgroundResource(R.drawable.btn_compound_headest);
        } else if (device.equals(CallAudioManager.AudioDevice.BLUETOOTH)) {
            toggle.setBackgroundResource(R.drawable.btn_compound_bluetooth);
        }
    }

    /**
     * Maps the call's current state onto the screen. An incoming call (hasRemoteOffer) that is
     * RINGING shows the answer overlay with the local camera full screen. Any other incoming state
     * shows "connecting", and an outgoing call shows "outgoing". A call that has already connected
     * (connectTime > 0) restarts the duration timer from its real start time. The title and avatar
     * come from the channel for conferences and from the first participant for one-to-one calls.
     * Any exception is logged and swallowed, which can leave the screen partly filled.
     */
    public final void setCallData(CallObject call) {
        if (call != null) {
            try {
                Log.e("CallActivity", "setData: " + call.hasRemoteOffer);
                Log.e("CallActivity", "setData: " + call.callState);
                if (call.hasRemoteOffer) {
                    if (call.callState.equals("RINGING")) {
                        setSwappedFeeds(false, true);
                        setOverlayVisible(true);
                        localItem.footerView.setText(call.isConference() ? "" : getString(R.string.in_call));
                    } else {
                        setSwappedFeeds(false, false);
                        setOverlayVisible(false);
                        localItem.footerView.setText(getResources().getString(R.string.connecting));
                    }
                } else {
                    setOverlayVisible(false);
                    setSwappedFeeds(false, true);
                    localItem.footerView.setText(getResources().getString(R.string.out_call));
                }
                // This covers the activity being recreated after the call already connected:
                // callStartTime is taken from the call, so the timer shows the true duration
                // rather than starting from zero.
                if (call.connectTime > 0) {
                    if (isVideoCall) {
                        remoteVideoView.setVisibility(View.VISIBLE);
                        localItem.infoLayout.setVisibility(View.GONE);
                    }
                    callStartTime = call.connectTime;
                    localItem.footerView.setText(toStatusText(call.callState));
                    callTimer.start(1000L);
                }

                String title = "";
                String subtitle = "";
                String avatar = "";

                localItem.setVideoEnable(isVideoCall, call.connectTime > 0);
                BitmapThumbnailRequest<Bitmap> thumbnailRequest = null;
                // Forced rebuild, so the grid adapter and the bottom-sheet list match the call
                // before titles are filled in below.
                refreshParticipants(true, null);
                if (call.isConference()) {
                    callBottomSheet.infoLayout.setVisibility(View.GONE);
                    if (call.hasRemoteOffer) {
                        Channel channel = ChatManager.getInstance().getChannelById(call.accountId);
                        if (channel != null) {
                            title = channel.getName();
                            subtitle = getString(R.string.conference_call);
                            avatar = channel.getDescription();
                            if (TextUtils.isEmpty(avatar)) {
                                avatar = channel.getPhone();
                            }
                        }
                    }
                } else {
                    callBottomSheet.infoLayout.setVisibility(View.VISIBLE);
                    if (call.participantsByTag.size() > 0) {
                        // participantsByTag.values() is turned into an array and its first element
                        // is taken. This assumes the map's iteration order is stable, since the
                        // same indexing is used by refreshParticipants and the grid adapter.
                        CallObject.Participant participant = (CallObject.Participant) call.participantsByTag.values().toArray()[0];
                        title = participant.sipAddress;
                        subtitle = TextUtils.isEmpty(participant.uri) ? "" : PhoneFormatter.formatInternational(participant.uri);
                        avatar = participant.label;
                    }
                }

                // With no name available, the subtitle becomes the title: a digits-only subtitle
                // is formatted as an international number, and the subtitle row is hidden so the
                // same text is not shown twice.
                if (TextUtils.isEmpty(title)) {
                    if (TextUtils.isDigitsOnly(subtitle)) {
                        title = PhoneFormatter.formatInternational(subtitle);
                    } else {
                        title = subtitle;
                    }
                    localItem.setSubtitlesHidden(true);
                } else {
                    // Only when a name exists is the name-based image loaded, and then only as a
                    // thumbnail. The avatar URL or label loaded on the next step takes over when
                    // it arrives.
                    thumbnailRequest = ManagerHelper.with(AppController.getInstance()).asBitmap().load(ImageUrlFactory.Builder.build(title));
                    localItem.subtitleView.setText(subtitle);
                    localItem.setSubtitlesHidden(TextUtils.isEmpty(subtitle));
                }
                // Calls whose type bridges a peer and the phone network get the lowercase "mobile"
                // label appended, for example "Name (mobile)".
                if ("peer2PSDN".equals(call.callType) || "PSDN2peer".equals(call.callType)) {
                    localItem.titleView.setText(String.format("%s (%s)", title, getString(R.string.mobile).toLowerCase()));
                } else {
                    localItem.titleView.setText(title);
                }

                ManagerHelper.with(this).asBitmap().thumbnail(thumbnailRequest).load(avatar).placeholder(R.drawable.ic_avatar).dontAnimate().into(localItem.avatarView);
                // Moderator rights for the bottom-sheet actions. A conference tied to a channel
                // checks whether the local account's channel details contain value 6. A conference
                // without a channel id falls back to the local participant's moderator flag,
                // looked up first by tag and then by key.
                if (call.isConference() && call.accountId != null) {
                    Channel channel = ChatManager.getInstance().getChannelById(call.accountId);
                    if (channel != null) {
                        AccountDetails details = channel.getAccountDetails().where().equalTo("accountIds.value", currentAccountId).findFirst();
                        canKickParticipants = details != null && details.getAccountIds().contains(6);
                    }
                } else if (call.isConference()) {
                    CallObject.Participant localParticipant = call.participantsByTag.get(currentAccountId);
                    if (localParticipant == null) {
                        localParticipant = call.participantsByKey.get(currentAccountId);
                    }
                    canKickParticipants = localParticipant != null && localParticipant.isModerator();
                }
            } catch (Exception e) {
                AppController.logError("CallActivity.setData", e.getMessage());
            }
        }
    }

    /**
     * With more than two audio devices, for example earpiece, speaker and Bluetooth, a picker is
     * shown. With two or fewer, the button toggles between speakerphone (selected) and earpiece
     * (unselected).
     */
    public void toggleAudioDevice(CompoundButton button) {
        CallAudioManager audioManager = CallManager.getInstance().getAudioManager();
        if (audioManager != null && audioManager.getAudioDevices().size() > 2) {
            // The device set is copied into a list so the picker index can be mapped back with
            // devices.get(which). buildAudioDeviceItems keeps the same order.
            ArrayList<CallAudioManager.AudioDevice> devices = new ArrayList<>(audioManager.getAudioDevices());
            ArrayList<AccountOption> deviceItems = buildAudioDeviceItems(devices);
            audioDeviceDialog = new AccountPickerDialog(activity, getString(R.string.choose_audio_device), deviceItems);
            audioDeviceDialog.show(which -> onAudioDeviceSelected(audioManager, devices, button, which));
        } else {
            button.setSelected(!button.isSelected());
            CallManager.getInstance().setSpeakerphone(button.isSelected());
            updateAudioButton(button.isSelected() ? CallAudioManager.AudioDevice.SPEAKER_PHONE : CallAudioManager.AudioDevice.EARPIECE, button);
        }
    }

    /**
     * A selection is ignored once the audio manager is back in the UNINITIALIZED state, so nothing
     * is routed through a manager that is not running.
     */
    private void onAudioDeviceSelected(CallAudioManager audioManager, List<CallAudioManager.AudioDevice> devices, CompoundButton button, int which) {
        if (audioManager.state != CallAudioManager.AudioManagerState.UNINITIALIZED) {
            CallAudioManager.AudioDevice device = devices.get(which);
            updateAudioButton(device, button);
            audioManager.selectDevice(device);
        }
    }

    /**
     * Routes the two video streams between the full-screen view and the corner view. It acts only
     * when the requested state differs from feedsSwapped, or when shouldForce is set. It does
     * nothing for audio calls or without a call, and in that case feedsSwapped is left unchanged.
     * Both views mirror only while the feeds are not swapped.
     */
    public final void setSwappedFeeds(boolean shouldForce, boolean isSwappedFeeds) {
        Log.e("CallActivity", "setSwappedFeeds: " + isSwappedFeeds);
        if (isSwappedFeeds != this.feedsSwapped || shouldForce) {
            if (call != null && isVideoCall) {
                this.feedsSwapped = isSwappedFeeds;
                if (call.remoteSink != null) {
                    call.remoteSink.setSink(isSwappedFeeds ? remoteVideoView : localItem.videoView);
                }
                if (call.localSink != null) {
                    call.localSink.setSink(isSwappedFeeds ? localItem.videoView : remoteVideoView);
                }
                localItem.videoView.setMirror(!isSwappedFeeds);
                remoteVideoView.setMirror(!isSwappedFeeds);
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so every string this screen loads
        // uses that language.
        super.attachBaseContext(AppController.getInstance().applyLocale(newBase, null));
    }

    /**
     * Requests missing permissions with request code 33, which onRequestPermissionsResult handles.
     * For video, it returns true whenever the camera is granted, even while the microphone request
     * is still pending, and false otherwise. The audio-only path always returns false, so onCreate
     * restarts video only for video calls that already have the camera.
     */
    public boolean checkPermissions(boolean isVideo) {
        if (isVideo) {
            final boolean hasCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            final boolean hasMicrophone = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (!hasCamera && !hasMicrophone) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA}, 33);
                return false;
            }
            if (hasCamera && !hasMicrophone) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 33);
            } else if (!hasCamera) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA}, 33);
                return false;
            }
            return true;
        }

        final boolean hasMicrophone = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        final boolean changeAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED;

        if (!hasMicrophone || !changeAudioPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 33);
        }

        return false;
    }

    public final void setOverlayVisible(boolean isVisible) {
        // Any open dialpad is closed at once, with no animation, so it never covers the swipe
        // button or the bottom sheet.
        if (dialpadFragment != null && dialpadFragment.isVisible()) {
            toggleDialpad(false, false);
        }
        if (isVisible) {
            localItem.setVisibility(View.VISIBLE);
            callBottomSheet.hide();
            answerSwipeButton.setVisibility(View.VISIBLE);
            // The hide call is posted to the view's message queue, so it runs after the visibility
            // change above has been handled rather than in the same pass.
            answerSwipeButton.post(() -> {
                hideAnswerButton();
            });
        } else {
            // In a conference the grid shows the participants, so the full-screen
            // single-participant item is hidden once the overlay is gone.
            if (call.isConference()) {
                localItem.setVisibility(View.GONE);
            } else {
                localItem.setVisibility(View.VISIBLE);
            }
            callBottomSheet.show();
            if (answerSwipeButton != null) {
                answerSwipeButton.setVisibility(View.GONE);
                answerSwipeButton.setSwipeEnabled(false);
                answerSwipeButton.reset();
            }
        }
    }

    private void hideAnswerButton() {
        answerSwipeButton.hide();
    }

    /**
     * Turns a call or participant state into display text. States not listed fall back to
     * "calling", and ONHOLD is shown the same as ENDED.
     */
    public final String toStatusText(String callState) {
        int status = R.string.calling;
        switch (callState) {
            case "INITIATED":
            case "CREATED":
                status = R.string.calling;
                break;
            case "RINGING":
                status = R.string.ringing;
                break;
            case "ANSWERED":
            case "CONNECTED":
                status = R.string.connected;
                break;
            case "ONHOLD":
            case "ENDED":
                status = R.string.ended;
                break;
            case "CONNECTING":
                status = R.string.connecting;
                break;
        }

        return getString(status);
    }

    /**
     * Does nothing when the dialpad is already in the requested state. Without animation it is
     * shown or hidden at once. Animated opening shows the fragment, fills it with the call id and
     * slides it in. Animated closing only starts the slide-out; the listener set in setupViews
     * hides the fragment when that animation ends.
     */
    public void toggleDialpad(boolean shouldOpen, boolean animate) {
        boolean currentState = dialpadFragment != null && dialpadFragment.isVisible();
        if (shouldOpen && currentState) {
            return;
        } else if (!shouldOpen && !currentState) {
            return;
        }

        if (!animate) {
            showDialpadFragment(shouldOpen);
        } else {
            if (shouldOpen) {
                showDialpadFragment(true);
                dialpadFragment.setPhoneNumber(call.callId);
            }

            // getView() is ready here because showDialpadFragment runs its transaction at once
            // with executePendingTransactions.
            dialpadFragment.getView().startAnimation(shouldOpen ? dialpadSlideIn : dialpadSlideOut);
        }
    }

    public void setKeepScreenOn(boolean flag) {
        // The flag is changed only on a real transition, so repeated calls do not add or clear the
        // window flag again.
        if (this.screenFlagOn == flag) {
            return;
        }
        this.screenFlagOn = flag;
        if (flag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    private void closeCall() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before any views are built, because the participant rows and moderator checks
        // compare against it.
        currentAccountId = ChatManager.getAccountId();
        rootLayout = new CoordinatorLayout(this);
        rootLayout.setLayoutTransition(new LayoutTransition());
        rootLayout.setFitsSystemWindows(false);
        final Display display = getWindowManager().getDefaultDisplay();
        // Real metrics include the system bars, so heightPixels is the full screen height.
        // localItem and computeItemHeight use it.
        display.getRealMetrics(displayMetrics);
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                getWindow().setNavigationBarColor(Color.BLACK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing extra, or an id that CallManager no longer knows, finishes the activity at
        // once, because every later step dereferences call.
        String callId = getIntent().getStringExtra("CALL_ID");
        if (callId != null) {
            call = CallManager.getInstance().findCallById(callId);
            if (call != null) {
                isVideoCall = call.isVideoCall;
                callStartTime = call.connectTime;
                // The window feature has to be requested before setContentView, as the framework
                // requires, so it sits ahead of the content setup below.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 29) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
                // From API 27 the activity methods and the keyguard request replace the older
                // window flags, which are used on earlier versions, so an incoming call can appear
                // over the lock screen and wake the display.
                if (Build.VERSION.SDK_INT >= 27) {
                    setShowWhenLocked(true);
                    setTurnScreenOn(true);
                    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    km.requestDismissKeyguard(this, null);
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }
                if (isVideoCall) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                // rootLayout is wrapped in a black FrameLayout that fits system windows and keeps
                // the screen on for as long as this view is attached.
                FrameLayout frameLayout = new FrameLayout(this);
                frameLayout.addView(rootLayout, ViewUtils.createMatchParentParams());

                frameLayout.setFitsSystemWindows(true);
                frameLayout.setBackgroundColor(Color.BLACK);
                frameLayout.setKeepScreenOn(true);
                // The volume keys adjust the voice-call stream while this screen is in front.
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                setContentView(frameLayout);

                setupViews();
                setCallData(call);

                Log.e("CallActivity", "onCreate: " + isVideoCall);
                // Video is restarted only when checkPermissions reports the camera as granted.
                // Otherwise onRequestPermissionsResult restarts it once the grant arrives.
                if (checkPermissions(isVideoCall)) {
                    call.restartVideoAsync();

                    setSwappedFeeds(false, true);
                }
            } else {
                finish();
                Log.e("CallActivity", "onCreate: call = null");
            }
        } else {
            Log.e("CallActivity", "onCreate: callId = null");
            finish();
        }
    }

    /**
     * Children are added to rootLayout in drawing order: the conference grid, then the full-screen
     * localItem, the corner video view, and the bottom container for the swipe button and dialpad.
     * Later ones are drawn on top. Both video views are initialised with the call's shared EGL
     * context only when the call has one.
     */
    public final void setupViews() {
        if (call.isConference()) {
            // The layout manager is created with spanCount here. refreshParticipants later drops
            // it to one column when there are two participants or fewer.
            participantLayoutManager = new GridLayoutManager(this, spanCount);
            participantLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // An odd last tile spans the whole row
                    if (call.participantsByTag.size() > 2 && position + 1 == call.participantsByTag.size() && call.participantsByTag.size() % spanCount != 0) {
                        return 2;
                    }
                    return 1;
                }
            });

            participantRecycler = new RecyclerView(this);
            participantRecycler.setLayoutManager(participantLayoutManager);
            rootLayout.addView(participantRecycler, ViewUtils.createCoordinatorMatchParams());
        }

        // The full-screen item is as tall as the real display and starts GONE. setOverlayVisible
        // and setCallData decide when it appears.
        localItem = new ConferenceItem(this, displayMetrics.heightPixels);
        localItem.muteIcon.setVisibility(View.GONE);
        rootLayout.addView(localItem, ViewUtils.createCoordinatorMatchParams());

        if (call.eglBase != null) {
            localItem.videoView.init(call.eglBase.getEglBaseContext(), null);
        }
        localItem.videoView.setEnableHardwareScaler(false);
        localItem.videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        localItem.setVisibility(View.GONE);
        localItem.videoView.setOnClickListener(this::onRemoteVideoClick);

        remoteVideoView = new RTCVideoView(this);
        // This corner renderer is asked to draw its surface over the full-screen video surface, so
        // the small preview stays visible on top.
        remoteVideoView.setZOrderMediaOverlay(true);
        remoteVideoView.setVisibility(View.INVISIBLE);
        remoteVideoView.setEnableHardwareScaler(true);
        if (call.eglBase != null) {
            remoteVideoView.init(call.eglBase.getEglBaseContext(), null);
        }
        remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteVideoView.setOnClickListener(this::onLocalVideoClick);

        CoordinatorLayout.LayoutParams localLp = ViewUtils.createCoordinatorParamsScaled(100, 140);
        localLp.gravity = Gravity.TOP | Gravity.END;
        localLp.setMargins(0, AppController.scaleCeil(16), AppController.scaleCeil(16), 0);
        rootLayout.addView(remoteVideoView, localLp);

        FrameLayout layout = new FrameLayout(this);
        // The id is the container that showDialpadFragment adds the dialpad fragment into, so both
        // the swipe button and the dialpad sit in this bottom strip.
        layout.setId(R.id.call_answer_dialpad_container_id);
        CoordinatorLayout.LayoutParams layoutParams = ViewUtils.createCoordinatorParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, AppController.getDimensionPixelSizeRes(R.dimen.swipe_btn_height));
        layoutParams.gravity = Gravity.BOTTOM;
        rootLayout.addView(layout, layoutParams);
        answerSwipeButton = new VerticalSwipeButton(this);
        answerSwipeButton.setVisibility(View.GONE);
        FrameLayout.LayoutParams swipeLp = ViewUtils.createMatchParentParams();
        swipeLp.gravity = Gravity.BOTTOM;
        layout.addView(answerSwipeButton, swipeLp);
        answerSwipeButton.setOnStateChangeListener(this::onAnswerSwipe);

        dialpadSlideIn = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_in_bottom);
        dialpadSlideOut = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_out_bottom);
        dialpadSlideIn.setInterpolator(AnimationInterpolators.slideIn);
        dialpadSlideOut.setInterpolator(AnimationInterpolators.slideOut);
        // Hiding the fragment waits for the slide-out to finish, so the exit animation is visible
        // before the view goes away.
        dialpadSlideOut.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showDialpadFragment(false);
            }
        });
        callBottomSheet = new CallBottomSheet(this, call);
        callBottomSheet.show();
        // After a recreation the fragment manager may already hold a restored dialpad under its
        // tag. It is picked up here, so visibility checks see the existing fragment rather than
        // null.
        final Fragment dialpadFragment = getSupportFragmentManager().findFragmentByTag(DialpadFragment2.DIALPAD_TAG);
        if (dialpadFragment != null) {
            this.dialpadFragment = (DialpadFragment2) dialpadFragment;
        }
        setKeepScreenOn(true);
    }

    /**
     * State 0 means answer and state 1 means decline. Each is sent as an app broadcast carrying
     * the call id. Answering switches the footer to "connecting" and swaps the overlay for the
     * bottom sheet; declining only hides the button and waits for the call to end.
     */
    private void onAnswerSwipe(int state) {
        if (state == 0) {
            localItem.footerView.setText(toStatusText("CONNECTING"));
            Intent broadcast = new Intent("_CALL_ACTION_ANSWER");
            broadcast.putExtra("CALL_ACTION_CALL_ID", call.callId);
            sendBroadcast(broadcast);
            setOverlayVisible(false);
        } else if (state == 1) {
            Intent broadcast = new Intent("_CALL_ACTION_DECLINE");
            broadcast.putExtra("CALL_ACTION_CALL_ID", call.callId);
            sendBroadcast(broadcast);
            answerSwipeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 matches the one openAddMembers passes to the member picker. The chosen
        // account ids are invited only when the server connection check passes, and that check
        // shows its own dialog when it fails.
        if (resultCode == RESULT_OK && requestCode == 22 && data != null) {
            ArrayList<String> accounts = data.getStringArrayListExtra("EXTRA_ACCOUNT_IDS");
            if (call != null && accounts != null && accounts.size() > 0) {
                if (ViewUtils.checkServerConnectionOrShowDialog(this)) {
                    CallManager.getInstance().inviteParticipants(call.callId, accounts);
                }
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Keeps the field pointing at the dialpad whenever the fragment manager attaches one,
        // including the first add in showDialpadFragment.
        if (fragment instanceof DialpadFragment2) {
            dialpadFragment = (DialpadFragment2) fragment;
        }
    }

    /**
     * Back closes the dialpad first, then collapses an expanded bottom sheet. Only when neither is
     * open does it fall through to the default behaviour and leave the screen.
     */
    @Override
    public void onBackPressed() {
        Fragment dialpad = dialpadFragment;
        if (dialpad != null && dialpad.isVisible()) {
            toggleDialpad(false, true);
        } else if (callBottomSheet.getBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
            callBottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("CallActivity", "onDestroy");

        if (this.answerSwipeButton != null) {
            this.answerSwipeButton.setSwipeEnabled(false);
            this.answerSwipeButton.reset();
        }
        // The timer is stopped and dropped first, so its runnable can no longer write into views
        // that are being torn down.
        if (callTimer != null) {
            callTimer.stop();
            callTimer = null;
        }

        if (null != muteDialog && muteDialog.isShowing()) {
            muteDialog.dismiss();
        }

        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        if (null != audioDeviceDialog && audioDeviceDialog.isShowing()) {
            audioDeviceDialog.dismiss();
        }

        if (callBottomSheet != null) {
            callBottomSheet.dismiss();
        }

        super.onDestroy();
        // The call's sinks are detached from the views before the renderers are released below, so
        // neither sink still points at a released view.
        if (call != null) {
            if (call.remoteSink != null) {
                call.remoteSink.setSink(null);
            }
            if (call.localSink != null) {
                call.localSink.setSink(null);
            }
        }
        if (remoteVideoView != null) {
            remoteVideoView.release();
            remoteVideoView = null;
        }
        if (localItem != null && localItem.videoView != null) {
            localItem.videoView.release();
            localItem.videoView = null;
        }

    }

    @Override
    public void onPause() {
        Log.d("CallActivity", "onPause");
        if (dialpadFragment != null) {
            dialpadFragment.onDtmfKeyUp(null);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flow runs only for request code 33 and only when every permission has a result.
        // audioGranted starts at 0 and videoGranted at 1, so the sum is 1 only when neither was
        // granted: audio alone gives 2, camera alone 3, both 4. Only the sum of 1 shows the "not
        // granted" dialog.
        if (requestCode == 33 && grantResults.length == permissions.length) {
            int audioGranted = 0, videoGranted = 1;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("CallActivity", "onRequestPermissionsResult: audio granted");
                    audioGranted++;
                } else if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    videoGranted += 2;
                    Log.d("CallActivity", "onRequestPermissionsResult: video granted");

                    // On a video call, a late camera grant re-applies the current feed routing,
                    // forced for incoming calls. It then restarts capture and tells CallManager to
                    // enable video for the call.
                    if (isVideoCall) {
                        setSwappedFeeds(call.hasRemoteOffer, feedsSwapped);
                        if (call != null) {
                            call.stopVideoAsync();
                            call.restartVideoAsync();
                            CallManager.getInstance().setVideoEnabled(call.callId, true);
                        }
                    }
                }
            }
            if (audioGranted + videoGranted == 1) {
                muteDialog = ViewUtils.showAlertDialog(this, "", getResources().getString(R.string.permission_not_garanted), false);
            }
        }
    }

    @Override
    public void onResume() {
        Log.d("CallActivity", "onResume");
        super.onResume();
        // If the call has ended while the screen was in the background, there is nothing left to
        // show, so the activity finishes before touching any views.
        if (CallManager.getInstance().getActiveCall() == null) {
            finish();
            return;
        }
        refreshParticipants(true, null);

        switch (pendingAction) {
            case 1:
                break;
            case 2:
                toggleDialpad(true, pendingDialpadShow);
                pendingDialpadShow = false;
                break;
            default:
                if (dialpadFragment != null) {
                    toggleDialpad(false, false);
                }
                break;
        }
        pendingAction = 1;

        ViewGroup root = rootLayout;
        ViewTreeObserver treeObserver = root.getViewTreeObserver();
        // The listener removes itself on the first layout pass. It uses the captured observer
        // while that is still alive, or the root's current one otherwise.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                (treeObserver.isAlive() ? treeObserver : root.getViewTreeObserver()).removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onStart() {
        Log.d("CallActivity", "onStart");
        super.onStart();
        // These five registrations are undone one by one in onStop, so call events reach
        // didReceivedNotification only while the screen is started.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.callStateChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.callError);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.callErrorRes);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.callParticipantsChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.youMuted);
    }

    @Override
    public void onStop() {
        Log.d("CallActivity", "onStop");
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.callStateChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.callError);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.callErrorRes);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.callParticipantsChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.youMuted);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // A volume key press is reported to CallManager as onScreenOff for the call. The
                // event still goes to super, so the volume itself changes as usual.
                if (call != null) {
                    CallManager.getInstance().onScreenOff(call.callId);
                } else {
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A visible dialpad sees key releases first, so it can consume them for tones. The call
        // key is then swallowed so the system does not act on it.
        Fragment dialpad = dialpadFragment;

        if (dialpad != null && dialpad.isVisible()) {
            if (dialpadFragment.onDtmfKeyUp(event)) return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CALL) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public ParticipantViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Drives the conference grid. Position i is the i-th entry of participantsByTag.values(), so
     * the count and the binding both depend on that map and its iteration order. participantsByKey
     * entries are not shown as tiles.
     */
    public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantViewHolder> {
        @Override
        public @NonNull
        ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ConferenceItem itemView = new ConferenceItem(activity, participantItemHeight);
            itemView.videoView.setVisibility(View.GONE);
            itemView.setOnClickListener(this::onRowClick);
            return new ParticipantViewHolder(itemView);
        }

        /**
         * Taps are ignored while the answer swipe button is showing. Otherwise a tap closes an
         * open dialpad, hides the bottom sheet unless it is expanded, or shows the sheet again.
         */
        private void onRowClick(View v) {
            if (answerSwipeButton.getVisibility() == View.GONE) {
                if (dialpadFragment != null && dialpadFragment.isVisible()) {
                    toggleDialpad(false, true);
                } else if (callBottomSheet.isShowing()) {
                    if (callBottomSheet.getBehavior().getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        callBottomSheet.hide();
                    }
                } else {
                    callBottomSheet.show();
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
            ConferenceItem view = (ConferenceItem) holder.itemView;
            CallObject.Participant participant = (CallObject.Participant) call.participantsByTag.values().toArray()[position];
            view.titleView.setText(participant.sipAddress);
            if (TextUtils.isEmpty(participant.uri)) {
                view.setSubtitlesHidden(true);
            } else {
                view.setSubtitlesHidden(false);
                view.subtitleView.setText(PhoneFormatter.formatInternational(participant.uri));
            }

            view.footerView.setText(toStatusText(participant.state));
            view.setMute(participant.mediaDirection);

            // The name-based image is used as a thumbnail only when a name exists; the label is
            // then loaded as the avatar on top of it.
            BitmapThumbnailRequest<Bitmap> thumbnailRequest = null;
            if (!TextUtils.isEmpty(participant.sipAddress)) {
                thumbnailRequest = ManagerHelper.with(AppController.getInstance()).asBitmap().load(ImageUrlFactory.Builder.build(participant.sipAddress));
            }
            ManagerHelper.with(activity).asBitmap().thumbnail(thumbnailRequest).load(participant.label).dontAnimate().into(view.avatarView);
        }

        @Override
        public int getItemCount() {
            return call.participantsByTag.values().size();
        }
    }

    /**
     * Taps on the full-screen video toggle the bottom sheet, but only on a connected video call,
     * and never hide a sheet the user has expanded.
     */
    private void onRemoteVideoClick(View ignored) {
        if (isVideoCall && callStartTime > 0) {
            if (callBottomSheet.isShowing()) {
                if (callBottomSheet.getBehavior().getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    callBottomSheet.hide();
                }
            } else {
                callBottomSheet.show();
            }
        }
    }

    /**
     * Tapping the corner view swaps which stream is full screen.
     */
    private void onLocalVideoClick(View v) {
        setSwappedFeeds(false, !feedsSwapped);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        Log.d("CallActivity", "receivedNotification: " + id);
        // A call that has disappeared finishes the screen. Otherwise the switch reads
        // call.callState, which CallManager has already updated when this notification arrives.
        if (id == NotificationCenter.callStateChanged) {
            if (call == null) {
                finish();
                return;
            }
            switch (call.callState) {
                case "ANSWERED":
                    isConnecting = false;
                    break;
                case "CONNECTED":
                    isConnecting = false;
                    // Runs only on the first transition to connected (callStartTime still 0). An
                    // incoming call whose swipe button is still visible closes the overlay, and
                    // the once-per-second timer starts. callStartTime is then taken from
                    // connectTime on every CONNECTED event.
                    if (call.connectTime > 0 && callStartTime == 0) {
                        if (call.hasRemoteOffer && answerSwipeButton != null && answerSwipeButton.getVisibility() == View.VISIBLE) {
                            setOverlayVisible(false);
                        }
                        isConnecting = false;
                        callTimer.start(1000L);
                    }

                    callStartTime = call.connectTime;
                    // Once connected, a video call shows the corner view, hides the caller info
                    // and routes the remote stream to full screen.
                    if (isVideoCall && call.connectTime > 0) {
                        remoteVideoView.setVisibility(View.VISIBLE);
                        localItem.infoLayout.setVisibility(View.GONE);

                        setSwappedFeeds(false, false);
                    }
                    break;
                case "CONNECTING":
                    isConnecting = true;
                    break;
                case "ONHOLD":
                case "ENDED":
                    if (callTimer != null) {
                        callTimer.stop();
                    }
                    // An open error dialog postpones the close until the user dismisses it (see
                    // onErrorDismissed). Otherwise the screen closes 500 ms later, so the final
                    // status text is briefly visible.
                    if (null != errorDialog && errorDialog.isShowing()) {
                        finishAfterDismiss = true;
                    } else
                        localItem.footerView.postDelayed(() -> {
                            closeCall();
                        }, 500);
                    break;
            }
        } else if (id == NotificationCenter.callError) {
            // args[0] is a numeric server error code that getErrorStringRes maps to text. Nothing
            // is shown while the app is in the background or the screen is finishing.
            if (args.length > 0 && args[0] != null && !isFinishing() && !AppController.inBackground) {
                final int code = (int) args[0];
                showErrorDialog(getString(R.string.error), getString(getErrorStringRes(code)));
            }
        } else if (id == NotificationCenter.callErrorRes) {
            // Here args[0] is already a string resource id, so it is shown without mapping.
            if (call != null && args.length > 0 && args[0] != null && !isFinishing() && !AppController.inBackground) {
                final int stringRes = (int) args[0];
                showErrorDialog(getString(R.string.error), getString(stringRes));
            }
        } else if (id == NotificationCenter.callParticipantsChanged) {
            if (args.length > 0 && args[0] != null && !isFinishing() && !AppController.inBackground) {
                // args carries the call id, a flag that forces a full rebuild, and an optional
                // array of changed participant ids for partial updates. Events for other calls are
                // ignored.
                String callId = (String) args[0];
                boolean forceRebuild = (boolean) args[1];
                String[] affectedParticipants = args.length > 2 ? (String[]) args[2] : null;
                if (callId.equals(call.callId)) {
                    refreshParticipants(forceRebuild, affectedParticipants);
                }
            }
        } else if (id == NotificationCenter.youMuted) {
            callBottomSheet.muteButton.setSelected(true);
            ViewUtils.showToastRes(this, R.string.you_muted);
        }
    }

    /**
     * An existing error dialog is replaced, so only the latest error shows. The dialog cannot be
     * cancelled, so it closes only through its button, which routes to onErrorDismissed.
     */
    public final void showErrorDialog(String title, String message) {
        if (!isFinishing() && !isDestroyed()) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
                errorDialog = null;
            }
            AlertDialog.Builder dialog = ViewUtils.createAlertDialog(activity, title, message);
            dialog.setCancelable(false);
            dialog.setNegativeButton(R.string.close, this::onErrorDismissed);
            errorDialog = dialog.create();
            errorDialog.show();
        }
    }

    private void onErrorDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (finishAfterDismiss) {
            finishAfterDismiss = false;
            finish();
        }
    }

    /**
     * The dialog is kept in muteDialog so onDestroy can dismiss it. Confirming calls
     * muteParticipant, which skips participants already muted.
     */
    public final void showMuteConfirm(CallObject.Participant participant) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(String.format(getString(R.string.mute_recipient), participant.sipAddress));
        builder.setNegativeButton(R.string.cancel, (d, i) -> d.dismiss());
        builder.setPositiveButton(R.string.mute, (d, i) -> muteParticipant(participant, d, i));
        muteDialog = builder.create();
        muteDialog.show();
    }

    /**
     * The first show creates the fragment and adds it under its tag into the bottom container;
     * later shows reuse it. Hiding schedules the bottom sheet to come back after 250 ms. Asking to
     * hide when no fragment exists does nothing.
     */
    public final void showDialpadFragment(boolean show) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(DialpadFragment2.DIALPAD_TAG);
        if (!show && fragment == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (show) {
            callBottomSheet.hide();
            if (fragment == null) {
                fragment = new DialpadFragment2();
                transaction.add(R.id.call_answer_dialpad_container_id, fragment, DialpadFragment2.DIALPAD_TAG);
            } else {
                transaction.show(fragment);
            }
        } else {
            transaction.hide(fragment);
            AppController.postToMainDelayed(() -> {
                showBottomSheet();
            }, 250);
        }

        // Committing with state loss allowed lets this run after the state has been saved. The
        // pending transactions then run at once, so callers can use the fragment's view straight
        // away.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Keeps the conference grid and the bottom-sheet list in step with the call's participant
     * maps. A forced call, or the first call, rebuilds the grid adapter. A call with affected ids
     * only patches the visible tiles of those participants. For a one-to-one call it updates the
     * single full-screen item instead. The bottom-sheet list is always rebuilt from scratch. Any
     * exception is logged and swallowed.
     */
    public final void refreshParticipants(boolean forceRecreate, String[] affectedParticipants) {
        try {
            final int participantsCount = call.participantsByTag.size();
            if (call.isConference()) {
                // The count adds both maps, although only participantsByTag entries get grid
                // tiles. For example, 3 tagged and 1 keyed gives "Participants: 4".
                callBottomSheet.titleView.setText(String.format(Locale.getDefault(), "%s: %d", getString(R.string.participants), call.participantsByTag.size() + call.participantsByKey.size()));

                if (participantAdapter == null || forceRecreate) {
                    // Two participants or fewer use one column with tiles of half or full height;
                    // more use spanCount columns.
                    computeItemHeight(participantsCount);
                    participantLayoutManager.setSpanCount(participantsCount > 2 ? spanCount : 1);

                    participantAdapter = new ParticipantAdapter();
                    participantRecycler.setAdapter(participantAdapter);
                } else if (affectedParticipants != null && affectedParticipants.length > 0) {
                    if (participantAdapter.getItemCount() > 0) {
                        try {
                            // For each affected id, the loop scans the laid-out holders and
                            // compares the participant at each holder's adapter position. The
                            // first match gets its status and mute badge refreshed, plus a ripple
                            // while talking. Tiles off screen have no holder and are skipped; they
                            // pick up the new state on their next bind.
                            for (String participantAccountId : affectedParticipants) {
                                for (int i = 0; i < participantAdapter.getItemCount(); i++) {
                                    ParticipantViewHolder holder = (ParticipantViewHolder) participantRecycler.findViewHolderForLayoutPosition(i);
                                    if (holder != null && holder.getAdapterPosition() >= 0) {
                                        CallObject.Participant participant = (CallObject.Participant) call.participantsByTag.values().toArray()[holder.getAdapterPosition()];
                                        if (participant != null && participant.id.equals(participantAccountId)) {
                                            ((ConferenceItem) holder.itemView).footerView.setText(toStatusText(participant.state));
                                            ((ConferenceItem) holder.itemView).setMute(participant.mediaDirection);

                                            if (participant.mediaDirection.equals("talking")) {
                                                ((ConferenceItem) holder.itemView).rippleView.startAnimation();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                localItem.footerView.setText(toStatusText(call.callState));
            } else if (participantsCount > 0) {
                CallObject.Participant participant = (CallObject.Participant) call.participantsByTag.values().toArray()[0];
                localItem.muteIcon.setVisibility("muted".equals(participant.mediaDirection) ? View.VISIBLE : View.GONE);
                callBottomSheet.titleView.setText(String.format("%s %s", getString(R.string.call_with), participant.sipAddress));
                localItem.footerView.setText(toStatusText(participant.state));

                // The remote participant's video counts as on only when its direction is "active".
                // On a video call that has connected, this toggles the video and the info overlay.
                // On an audio call, incoming video is routed into the full-screen view.
                boolean isVideoEnabled = "active".equals(participant.videoDirection);
                if (isVideoCall) {
                    if (call.connectTime > 0) {
                        localItem.setVideoEnable(isVideoEnabled, true);
                        localItem.infoLayout.setVisibility(isVideoEnabled ? View.GONE : View.VISIBLE);
                    } else {
                        localItem.infoLayout.setVisibility(View.VISIBLE);
                    }
                } else if (isVideoEnabled) {
                    if (call.remoteSink != null) {
                        call.remoteSink.setSink(localItem.videoView);
                    }
                    localItem.setVideoEnable(true, call.connectTime > 0);
                } else {
                    localItem.setVideoEnable(false, false);
                }
            }

            callBottomSheet.participantsLayout.removeAllViews();
            LinearLayout.LayoutParams separator = ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, 1, 0);
            separator.setMargins(AppController.scaleCeil(15), 0, 0, 0);

            // Tagged participants are listed first, then keyed ones, which matches the count in
            // the conference title.
            final ArrayList<CallObject.Participant> participants = new ArrayList<>(call.participantsByTag.values());
            participants.addAll(call.participantsByKey.values());

            int index = 0;
            for (CallObject.Participant participant : participants) {
                index++;
                final RowCallParticipants layout = new RowCallParticipants(this);
                callBottomSheet.participantsLayout.addView(layout, ViewUtils.createWrapHeightLinear());
                layout.titleView.setText(!TextUtils.isEmpty(participant.sipAddress) ? participant.sipAddress : participant.uri);
                layout.mutedBadge.setVisibility("muted".equals(participant.mediaDirection) ? View.VISIBLE : View.GONE);
                layout.subtitleView.setText(toStatusText(participant.state));

                // The per-row invite button appears only for conference moderators, only on rows
                // for other users, and only when that participant's state is ENDED, so it can be
                // used to call them back.
                if (call.isConference() && canKickParticipants && !currentAccountId.equals(participant.id) && "ENDED".equals(participant.state)) {
                    layout.inviteView.setVisibility(View.VISIBLE);
                } else {
                    layout.inviteView.setVisibility(View.GONE);
                }
                layout.inviteView.setOnClickListener(v -> inviteParticipant(layout, participant, v));
                layout.setOnClickListener(v -> showParticipantMenu(participant, layout, v));

                BitmapThumbnailRequest<Bitmap> thumbnailRequest = null;
                if (!TextUtils.isEmpty(participant.sipAddress)) {
                    thumbnailRequest = ManagerHelper.with(AppController.getInstance()).asBitmap().load(ImageUrlFactory.Builder.build(participant.sipAddress));
                } else {
                    thumbnailRequest = ManagerHelper.with(AppController.getInstance()).asBitmap().load(R.drawable.ic_avatar);
                }
                ManagerHelper.with(this).asBitmap().load(participant.label).thumbnail(thumbnailRequest).dontAnimate().into(layout.avatarView);

                // With N rows, a separator follows rows 1 to N-1. In a conference one also follows
                // the last row, because the "add members" row comes next.
                if (index < participants.size() || call.isConference()) {
                    View v = new View(this);
                    v.setBackgroundColor(ThemeManager.getInstance().getColor("key_greyColor"));
                    callBottomSheet.participantsLayout.addView(v, separator);
                }
            }

            // The "add members" row is built in code: a white circle with a black plus icon and a
            // single-line label. Tapping it opens the member picker through openAddMembers.
            if (call.isConference()) {
                int pad = AppController.scaleCeil(10);
                final LinearLayout inviteLayout = new LinearLayout(this);
                inviteLayout.setPadding(pad, pad, pad, pad);
                callBottomSheet.participantsLayout.addView(inviteLayout, ViewUtils.createWrapHeightLinear());
                inviteLayout.setOrientation(LinearLayout.HORIZONTAL);
                inviteLayout.setGravity(Gravity.CENTER_VERTICAL);
                inviteLayout.setBackgroundResource(ViewUtils.getSelectableItemBackground(this));
                inviteLayout.setClickable(true);
                inviteLayout.setOnClickListener(this::openAddMembers);

                FrameLayout inviteIconLayout = new FrameLayout(this);
                inviteIconLayout.setBackground(ViewUtils.createOvalDrawable(Color.WHITE));
                inviteLayout.addView(inviteIconLayout, ViewUtils.createLinearParams(25, 25));
                ImageView imageView = new ImageView(this);
                inviteIconLayout.addView(imageView, ViewUtils.createMatchParentParams());
                imageView.setPadding(AppController.scaleCeil(3), 0, AppController.scaleCeil(3), 0);
                imageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                imageView.setBackgroundResource(ViewUtils.getSelectableBackground(this));
                imageView.setImageResource(R.drawable.ic_add);

                TextView textView = new TextView(this);
                inviteLayout.addView(textView, ViewUtils.createLinearParamsWeight(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                textView.setPadding(pad, 0, 0, 0);
                textView.setSingleLine(true);
                textView.setText(R.string.add_members);
                textView.setTypeface(ViewUtils.getRobotoTypeface());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                textView.setTextColor(Color.WHITE);
            }

            View v = new View(this);
            v.setBackgroundColor(ThemeManager.getInstance().getColor("key_greyColor"));
            callBottomSheet.participantsLayout.addView(v, ViewUtils.createLinearParamsWeight(ViewGroup.LayoutParams.MATCH_PARENT, 1, 0));
        } catch (Exception e) {
            AppController.logError("CallActivity.refreshParticipantsView", e.getMessage());
        }
    }

    /**
     * The invite button is swapped for a progress indicator until the server answers or the 10 s
     * request timeout passes. The response is handed to the UI thread before the row is touched.
     */
    private void inviteParticipant(RowCallParticipants layout, CallObject.Participant participant, View v) {
        layout.inviteView.setVisibility(View.GONE);
        layout.progressView.setVisibility(View.VISIBLE);

        CallMethods.Request.ConferenceInvite inviteObject = new CallMethods.Request.ConferenceInvite(call.callId, call.sessionId, new String[]{participant.id});
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.ConferenceInviteParticipant, inviteObject, 10000L, object -> {
            onInviteResponse(layout, participant, object);
        });
    }

    /**
     * Passes the ids already in the call and request code 22; the selection comes back in
     * onActivityResult.
     */
    private void openAddMembers(View v) {
        if (call != null) {
            ArrayList<String> participants = new ArrayList<>(call.participantsByTag.keySet());
            participants.addAll(call.participantsByKey.keySet());
            SelectUserFromChannelActivity.start(activity, call.accountId, participants, 22);
        }
    }

    /**
     * The menu opens only for moderators and never for the user's own row. "Mute" is offered only
     * for a connected participant who is not muted yet, and "kick" is always present. The options
     * list is passed on so onParticipantOption can read the index in context.
     */
    private void showParticipantMenu(CallObject.Participant participant, RowCallParticipants layout, View view) {
        if (!canKickParticipants || ChatManager.getAccountId().equals(participant.id)) {
            return;
        }

        ArrayList<AccountOption> options = new ArrayList<>();
        if (participant.state.equals("CONNECTED") && !participant.mediaDirection.equals("muted")) {
            options.add(new AccountOption(getString(R.string.call_mute), R.drawable.ic_mic_off));
        }
        options.add(new AccountOption(getString(R.string.call_kick), R.drawable.ic_remove_circle_black_24dp));
        new AccountPickerDialog(activity, layout.titleView.getText().toString(), options).show(which -> onParticipantOption(options, layout, participant, which));
    }

    // With a single option the menu only offers the kick entry
    public void onParticipantOption(ArrayList<AccountOption> options, RowCallParticipants layout, CallObject.Participant participant, int which) {
        // With two options, index 0 is mute (after a confirmation dialog) and index 1 is kick.
        if (which == 0) {
            if (options.size() == 1) {
                kickParticipant(layout, participant);
            } else {
                showMuteConfirm(participant);
            }
        } else if (which == 1) {
            kickParticipant(layout, participant);
        }
    }

    public final void kickParticipant(RowCallParticipants layout, CallObject.Participant participant) {
        // Sent with a 15 s timeout. The result is moved to the UI thread by onKickResponse before
        // the row is changed.
        CallMethods.Request.ConferenceKick kickObject = new CallMethods.Request.ConferenceKick(call.callId, call.sessionId, participant.id);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.ConferenceKickRequest, kickObject, 15000L, response -> {
            onKickResponse(layout, participant, response);
        });
    }

    private void onKickResponse(RowCallParticipants layout, CallObject.Participant participant, WSObjects.WSObject response) {
        runOnUiThread(() -> {
            onKickResult(layout, response, participant);
        });
    }

    private void muteParticipant(CallObject.Participant participant, DialogInterface d, int i) {
        if (participant.mediaDirection.equals("muted")) {
            return;
        }

        // The mute is addressed by the participant's display name with the action "mute", under
        // the call and session ids. Success is applied locally in onMuteResult.
        CallMethods.Request.CallModify muteObject = new CallMethods.Request.CallModify(call.callId, call.sessionId, participant.displayName, "mute", null);
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.CallModifyRequest, muteObject, 10000L, object -> onMuteResponse(participant, object));
    }

    private void onInviteResponse(RowCallParticipants layout, CallObject.Participant participant, WSObjects.WSObject response) {
        runOnUiThread(() -> onInviteResult(layout, response, participant));
    }

    private void onMuteResponse(CallObject.Participant participant, WSObjects.WSObject response) {
        runOnUiThread(() -> onMuteResult(response, participant));
    }

    /**
     * Every response first restores the row's invite button. On success the participant is marked
     * INITIATED locally and the list is rebuilt, which hides the invite button again because the
     * state is no longer ENDED. Server errors are shown through getErrorStringRes.
     */
    private void onInviteResult(RowCallParticipants layout, WSObjects.WSObject response, CallObject.Participant participant) {
        layout.progressView.setVisibility(View.GONE);
        layout.inviteView.setVisibility(View.VISIBLE);
        if (response instanceof CallMethods.Request.ConferenceInvite.Result) {
            ViewUtils.showToastRes(activity, R.string.call_invite_sended);

            participant.state = "INITIATED";
            refreshParticipants(false, null);
        } else if (response instanceof WSObjects.WSError) {
            WSObjects.WSError error = (WSObjects.WSError) response;
            showErrorDialog(getString(R.string.error), getString(getErrorStringRes(error.id)));
        }
    }

    /**
     * On success the participant is removed from the conference in CallManager. On any other
     * response the invite button comes back, and a server error is also shown as a dialog.
     */
    private void onKickResult(RowCallParticipants layout, WSObjects.WSObject response, CallObject.Participant participant) {
        layout.progressView.setVisibility(View.GONE);
        if (response instanceof CallMethods.Request.ConferenceKick.Result) {
            ViewUtils.showToast(activity, String.format(getString(R.string.removed_from_conf), participant.sipAddress));

            CallManager.getInstance().removeFromConference(call.callId, participant.id);
        } else {
            layout.inviteView.setVisibility(View.VISIBLE);
            if (response instanceof WSObjects.WSError) {
                WSObjects.WSError error = (WSObjects.WSError) response;
                showErrorDialog(getString(R.string.error), getString(getErrorStringRes(error.id)));
            }
        }
    }

    /**
     * On success the participant is marked "muted" locally and a partial refresh updates only that
     * tile's badge, without waiting for a server event.
     */
    private void onMuteResult(WSObjects.WSObject response, CallObject.Participant participant) {
        if (response instanceof CallMethods.Request.CallModify.Result) {
            participant.mediaDirection = "muted";
            refreshParticipants(false, new String[]{participant.id});
        } else if (response instanceof WSObjects.WSError) {
            WSObjects.WSError error = (WSObjects.WSError) response;
            showErrorDialog(getString(R.string.error), getString(getErrorStringRes(error.id)));
        }
    }

    /**
     * For more than two participants the argument becomes the row count, capped at 4. For example,
     * 5 participants with spanCount 2 gives (5 + 1) / 2 = 3 rows. Each tile is then the screen
     * height, minus the status bar before API 21 and a scaled gap of 2 per row, divided by that
     * row count.
     */
    public final void computeItemHeight(int participantsSize) {
        if (participantsSize > 2) {
            participantsSize = Math.min((participantsSize + spanCount - 1) / spanCount, 4);
        }
        participantItemHeight = (displayMetrics.heightPixels - (Build.VERSION.SDK_INT < 21 ? ImageUtils.statusBarHeight : 0) - AppController.scaleCeil(participantsSize * 2)) / participantsSize;
    }

    /**
     * Runs from the 250 ms delayed task in showDialpadFragment, so it checks that the activity is
     * still alive before touching the sheet.
     */
    private void showBottomSheet() {
        if (!isFinishing() && !isDestroyed()) {
            callBottomSheet.show();
        }
    }

    /**
     * Builds one picker entry per device, in the same order, so the picker index maps straight
     * back to the device list. A device not listed here gets the "none" title with the speaker
     * icon.
     */
    public final ArrayList<AccountOption> buildAudioDeviceItems(List<CallAudioManager.AudioDevice> devices) {
        ArrayList<AccountOption> items = new ArrayList<>();
        int imageRes;
        for (CallAudioManager.AudioDevice device : devices) {
            int title = R.string.none;
            if (device.equals(CallAudioManager.AudioDevice.BLUETOOTH)) {
                title = R.string.bluetooth;
                imageRes = R.drawable.ic_bluetooth_audio_black_24dp;
            } else if (device.equals(CallAudioManager.AudioDevice.EARPIECE)) {
                title = R.string.phone;
                imageRes = R.drawable.ic_voice_phone_24dp;
            } else if (device.equals(CallAudioManager.AudioDevice.SPEAKER_PHONE)) {
                title = R.string.speaker_phone;
                imageRes = R.drawable.ic_voice_on_24dp;
            } else if (device.equals(CallAudioManager.AudioDevice.WIRED_HEADSET)) {
                title = R.string.wired_headset;
                imageRes = R.drawable.ic_headset_black_24dp;
            } else {
                imageRes = R.drawable.ic_voice_on_24dp;
            }
            items.add(new AccountOption(getString(title), imageRes));
        }
        return items;
    }
}
