package unnamed;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.voip.CallActivity;
import tj.takom.salom.voip.CallAudioManager;
import tj.takom.salom.voip.CallObject;

/**
 * The call screen's sheet: a row of controls (mute, speaker, video, camera switch, dialpad,
 * hang-up) shown collapsed, and the title and participant list shown when expanded. The
 * dialpad sits in infoLayout, which only one-to-one calls show.
 */
public class CallBottomSheet extends BottomSheetDialog {
    public final CallActivity activity;
    public final CallObject call;
    public final FrameLayout infoLayout;
    public final TextView titleView;
    public final LinearLayout participantsLayout;
    public final CompoundButton muteButton, speakerButton, videoButton;

    public CallBottomSheet(CallActivity activity, CallObject call) {
        super(activity);
        this.activity = activity;
        this.call = call;
        // Outside touches close the sheet and the video behind stays undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xE0202020);
        LinearLayout controls = new LinearLayout(activity);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(controls, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppController.scaleCeil(72)));

        muteButton = addButton(controls, R.drawable.ic_mic_off, R.string.call_mute);
        muteButton.setSelected(!call.audioEnabled);
        muteButton.setOnClickListener(v -> {
            muteButton.setSelected(!muteButton.isSelected());
            CallManager.getInstance().setAudioEnabled(call.callId, !muteButton.isSelected());
        });
        speakerButton = addButton(controls, R.drawable.ic_volume_up_black_24dp, R.string.speaker_phone);
        activity.updateAudioButton(call.isVideoCall ? CallAudioManager.AudioDevice.SPEAKER_PHONE : CallAudioManager.AudioDevice.EARPIECE, speakerButton);
        speakerButton.setOnClickListener(v -> activity.toggleAudioDevice(speakerButton));
        videoButton = addButton(controls, R.drawable.ic_video_camera, R.string.video);
        videoButton.setSelected(call.isVideoCall && call.isVideoEnabled());
        videoButton.setOnClickListener(v -> onVideoClick());
        addButton(controls, R.drawable.ic_back_camera_black_24dp, R.string.camera)
                .setOnClickListener(v -> CallManager.getInstance().holdCall(call.callId));
        infoLayout = new FrameLayout(activity);
        controls.addView(infoLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addButton(infoLayout, R.drawable.ic_dialpad, 0).setOnClickListener(v -> activity.toggleDialpad(true, true));
        CompoundButton hangUpButton = addButton(controls, R.drawable.ic_call_notify_end, R.string.hand_up);
        hangUpButton.setBackgroundColor(0xFFE53935);
        hangUpButton.setOnClickListener(v -> CallManager.getInstance().hangUp(call));

        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = AppController.scaleCeil(12);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);
        ScrollView scrollView = new ScrollView(activity);
        participantsLayout = new LinearLayout(activity);
        participantsLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(participantsLayout);
        root.addView(scrollView);
        setContentView(root);
        getBehavior().setPeekHeight(AppController.scaleCeil(72));
    }

    /**
     * Adds an icon control that changes its selected state only through the listener set on it.
     */
    private CompoundButton addButton(ViewGroup parent, int iconRes, int labelRes) {
        ToggleButton button = new ToggleButton(activity) {
            @Override
            public void toggle() {
            }
        };
        button.setTextOn("");
        button.setTextOff("");
        button.setText("");
        button.setBackgroundResource(R.drawable.btn_compound_audio);
        button.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        button.setPadding(0, AppController.scaleCeil(16), 0, 0);
        if (labelRes != 0) {
            button.setContentDescription(activity.getString(labelRes));
        }
        if (parent instanceof LinearLayout) {
            parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            parent.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return button;
    }

    /**
     * With video running the button pauses or resumes it; a voice call is upgraded to video
     * once the camera may be used.
     */
    private void onVideoClick() {
        if (call.hasVideo()) {
            videoButton.setSelected(!videoButton.isSelected());
            CallManager.getInstance().setVideoEnabled(call.callId, videoButton.isSelected());
        } else if (activity.checkPermissions(true)) {
            CallManager.getInstance().resetVideo(call.callId);
            activity.isVideoCall = true;
            activity.remoteVideoView.setVisibility(View.VISIBLE);
            activity.setSwappedFeeds(true, false);
            videoButton.setSelected(true);
        }
    }
}
