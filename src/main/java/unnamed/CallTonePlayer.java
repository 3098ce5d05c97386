/*
 * Plays call sounds: short tones from a SoundPool and the incoming-call ringtone through a
 * MediaPlayer, with vibration. The constructor reads the ringtone preference and loads four raw
 * tones whose ids sit in fields used by play, stop and playWithDelay. playRingtone chooses
 * ringtone plus optional vibration, vibration alone, or nothing, from the current ringer mode.
 * release undoes it by restoring the normal audio mode, abandoning focus and dropping the player
 * and vibrator. The play, stop, ringtone and release methods are synchronized on the instance, so
 * starting and stopping a ring do not interleave.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

public class CallTonePlayer {
    public final String tag = "Ringer";
    public MediaPlayer mediaPlayer;
    public Vibrator vibrator;
    public boolean ringing;

    public AudioManager audioManager;

    public Uri ringtoneUri;

    public CallTonePlayer() {
        try {
            this.audioManager = (AudioManager) AppController.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // When the preference is unset, the system default ringtone URI string is used, so
            // ringtoneUri is non-null unless the constructor fails before this line.
            this.ringtoneUri = Uri.parse(AppController.getInstance().getStringPref("pref_call_ringtone",
                    Settings.System.DEFAULT_RINGTONE_URI.toString()));

            // At most one stream plays at a time, so a new play cuts off the tone already
            // sounding; stream type 0 is the voice-call stream.
            soundPool = new SoundPool(1, 0, 0);

            // Loading runs in the background; the ids come back at once and are what play and
            // playWithDelay take.
            ringbackSoundId = soundPool.load(AppController.getInstance(), R.raw.ringback, 1);
            connectingSoundId = soundPool.load(AppController.getInstance(), R.raw.connecting, 1);
            failedSoundId = soundPool.load(AppController.getInstance(), R.raw.failed, 1);
            busySoundId = soundPool.load(AppController.getInstance(), R.raw.busy, 1);
        } catch (Exception ex) {
            // A failure is only logged, so the instance keeps whatever fields were set before it.
            Log.e(tag, "Ringer: " + ex.getMessage());
        }
    }

    public final boolean isMediaPlayerPlaying() {
        // True only while a ringtone player exists and is playing; SoundPool tones are not
        // counted.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public SoundPool soundPool;
    public int ringbackSoundId;
    public int connectingSoundId;
    public int failedSoundId;
    public int busySoundId;
    /**
     * Stream id from the latest play call; 0 means no stream has been started.
     */
    public int streamId;

    // release soundpool after play sound and not too long
    public synchronized void playWithDelay(int soundId, int repeat, long timeOut) {
        // The tone plays once plus repeat more times, so a repeat of 2 gives three plays; after
        // timeOut milliseconds the whole pool is released on the main thread, which ends every
        // tone of this instance.
        ringing = true;
        soundPool.play(soundId, 1, 1, 0, repeat, 1f);
        AppController.postToMainDelayed(() -> {
            if (soundPool != null)
                soundPool.release();
        }, timeOut);
    }

    public synchronized void play(int soundId) {
        // A repeat of -1 loops until stop. Only the latest stream id is kept.
        streamId = soundPool.play(soundId, 1, 1, 0, -1, 1f);
    }

    public synchronized void stop() {
        // Stop does nothing until a play has stored a nonzero id, and the id is not cleared, so
        // repeated calls stop the same stream again.
        if (streamId != 0)
            soundPool.stop(streamId);
    }

    // ring incoming calls
    public synchronized void playRingtone() {

        // A ringtone player that already exists is released first, which also resets the audio mode.
        if (mediaPlayer != null) {
            release();
            mediaPlayer = null;
        }

        Log.d(tag, "start ringing");

        // Normal mode gives ringtone plus vibration when the vibrate preference is on (default
        // true), vibrate mode gives vibration only, and any other mode gives nothing.
        int ringerMode = audioManager.getRingerMode();
        if (AudioManager.RINGER_MODE_NORMAL == ringerMode) {
            try {
                // Transient focus on the ring stream with no listener; release abandons focus with
                // the same null listener.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                audioManager.setSpeakerphoneOn(true);

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setLooping(true);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The check skips start when release has already dropped the player before
                        // asynchronous preparation finished.
                        if (getMediaPlayer() != null) {
                            getMediaPlayer().start();
                        }
                    }
                });
                mediaPlayer.setDataSource(AppController.getInstance(), this.ringtoneUri);
                // API 21 and later describe the sound with audio attributes for ringtone use;
                // older versions set the ring stream type directly.
                if (Build.VERSION.SDK_INT >= 21) {
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_RING).build());
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                }
                // Returns at once; playback begins only in onPrepared.
                mediaPlayer.prepareAsync();
            } catch (Exception ex) {
                Log.e(tag, "ringIncoming: ", ex);
                // The half-built player is released so isMediaPlayerPlaying reports false, while
                // vibration below still runs because it sits outside the try.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }

            if (AppController.getInstance().getBooleanPref("pref_call_vibrate", true)) {
                this.vibrator = (Vibrator) AppController.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                // Wait 0 ms, vibrate 400, pause 200, vibrate 400, pause 1000; repeat index 0 loops
                // the whole pattern until cancel.
                long[] pattern = {0, 400, 200, 400, 1000};
                if (vibrator != null) {
                    vibrator.vibrate(pattern, 0);
                }
            }
        } else if (AudioManager.RINGER_MODE_VIBRATE == ringerMode) {
            vibrator = (Vibrator) AppController.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {0, 400, 200, 400, 1000};
            if (vibrator != null) {
                vibrator.vibrate(pattern, 0);
            }
        }
    }

    public synchronized void release() {
        Log.d(tag, "stop: ringing");

        if (audioManager != null) {
            // Mode and focus are reset even when no player exists, so a vibrate-only ring is also
            // undone.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.abandonAudioFocus(null);
        }

        if (mediaPlayer != null) {
            // The player is reset before release so playback stops first.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void finalize() {
        // Releases the player and cancels vibration without touching the audio mode or focus.
        if (mediaPlayer != null) mediaPlayer.release();
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
