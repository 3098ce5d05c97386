package tj.takom.salom.voip;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Routes a call's audio to the earpiece, speaker, wired headset or Bluetooth headset, and turns
 * the screen off near the ear while active. The audio settings found at creation come back on close.
 */
public class CallAudioManager {
    public static final String TAG = "CallAudioManager";

    public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH}

    public enum AudioManagerState {UNINITIALIZED, RUNNING}

    public final Context context;
    public final AudioManager audioManager;
    public AudioManagerState state = AudioManagerState.UNINITIALIZED;
    public AudioDevice defaultDevice;
    public final int savedMode;
    public final boolean savedSpeakerOn, savedMicMuted;
    public PowerManager.WakeLock proximityLock;

    /**
     * A video call defaults to the speaker, a voice call to the earpiece.
     */
    public CallAudioManager(Context context, boolean isVideo) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        defaultDevice = isVideo ? AudioDevice.SPEAKER_PHONE : AudioDevice.EARPIECE;
        savedMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        savedMicMuted = audioManager.isMicrophoneMute();
    }

    /**
     * Sets the device used when no headset is connected and takes the audio for the call (focus,
     * communication mode), then routes to a Bluetooth or wired headset if present, else the default.
     */
    public void setDefaultDevice(boolean earpiece) {
        defaultDevice = earpiece ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE;
        if (state == AudioManagerState.UNINITIALIZED) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setMicrophoneMute(false);
            state = AudioManagerState.RUNNING;
        }
        Collection<AudioDevice> devices = getAudioDevices();
        selectDevice(devices.contains(AudioDevice.BLUETOOTH) ? AudioDevice.BLUETOOTH
                : devices.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET : defaultDevice);
    }

    public void selectDevice(AudioDevice device) {
        Log.d(TAG, "selectDevice: " + device);
        if (device == AudioDevice.BLUETOOTH) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
    }

    /**
     * The devices a call can use now: the speaker, the wired headset in place of the earpiece, and
     * a Bluetooth headset when one is connected.
     */
    public Collection<AudioDevice> getAudioDevices() {
        EnumSet<AudioDevice> devices = EnumSet.of(AudioDevice.SPEAKER_PHONE,
                audioManager.isWiredHeadsetOn() ? AudioDevice.WIRED_HEADSET : AudioDevice.EARPIECE);
        if (Build.VERSION.SDK_INT >= 23) {
            for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    devices.add(AudioDevice.BLUETOOTH);
                }
            }
        }
        return devices;
    }

    /**
     * True turns the screen off while the phone is held to the ear (earpiece use); false stops it.
     */
    public void setActive(boolean active) {
        if (proximityLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                return;
            }
            proximityLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
        if (active && !proximityLock.isHeld()) {
            proximityLock.acquire();
        } else if (!active && proximityLock.isHeld()) {
            proximityLock.release();
        }
    }

    /**
     * Gives the audio back: the mode, speaker and microphone found at creation, and the focus.
     */
    public void close() {
        if (state == AudioManagerState.UNINITIALIZED) {
            return;
        }
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMicrophoneMute(savedMicMuted);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(null);
        state = AudioManagerState.UNINITIALIZED;
    }
}
