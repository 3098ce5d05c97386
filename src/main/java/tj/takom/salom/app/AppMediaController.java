package tj.takom.salom.app;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import unnamed.AudioInfo;
import unnamed.AudioRecorders;
import unnamed.AudioSamples;
import unnamed.AudioTransport;
import unnamed.CallSession;
import unnamed.FileTransferManager;
import unnamed.NotificationCenter;
import unnamed.RecordingSource;

/**
 * Plays voice messages (one at a time) and records new ones as 16 kHz mono WAV. State changes go
 * out through NotificationCenter: audioPlaybackStarted/-PlayingStateChanged/-ProgressChanged/
 * -PlaybackCompleted with the message's local id, and recordStarted/-ProgressChanged/-Stopped/
 * -Interrupted and audioRecorded (chat id, media record) for recording.
 */
public class AppMediaController {
    public static final String TAG = "AppMediaController";
    public static volatile AppMediaController instance;

    public MediaPlayer player;
    public String playingId;
    public boolean paused;
    public final Runnable playProgress = this::postPlayProgress;

    public AudioRecorders.Recorder recorder;
    public File recordFile;
    public String recordChatId;
    public long recordStartTime;
    public final ArrayList<Integer> recordLevels = new ArrayList<>();
    public final Runnable recordProgress = this::postRecordProgress;

    public static AppMediaController getInstance() {
        if (instance == null) {
            synchronized (AppMediaController.class) {
                if (instance == null) {
                    instance = new AppMediaController();
                }
            }
        }
        return instance;
    }

    /**
     * Called once the native opus library has loaded. Recording writes WAV through AudioRecord, so
     * there is nothing native to set up.
     */
    public static void init(String path, boolean debug) {
        Log.d(TAG, "init: " + path + " " + debug);
    }

    /** Purgeable bitmaps are not pinned since API 21; nothing to do. */
    public static void pinBitmap(Bitmap bitmap) {
    }

    /** True if the message with this local id is the one loaded in the player (playing or paused). */
    public boolean isPlaying(String id) {
        return id != null && id.equals(playingId);
    }

    public boolean isPaused() {
        return paused;
    }

    /** Resumes the paused message id, or starts playing the file at path for it (stopping any other). */
    public void play(String id, String path, boolean outgoing) {
        if (isPlaying(id) && paused) {
            player.start();
            paused = false;
            NotificationCenter.getInstance().postNotification(NotificationCenter.audioPlayingStateChanged, id);
            AppController.postToMain(playProgress);
            return;
        }
        stopPlayback();
        if (path == null || !new File(path).exists()) {
            return;
        }
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.setOnCompletionListener(p -> stopPlayback());
            mp.prepare();
            mp.start();
            player = mp;
            playingId = id;
            paused = false;
            NotificationCenter.getInstance().postNotification(NotificationCenter.audioPlaybackStarted, id);
            AppController.postToMain(playProgress);
        } catch (Exception e) {
            Log.e(TAG, "play: " + e.getMessage());
            stopPlayback();
        }
    }

    /** Pauses the message id if it is the one playing. */
    public void pause(String id) {
        if (!isPlaying(id) || paused) {
            return;
        }
        player.pause();
        paused = true;
        AppController.removeFromMain(playProgress);
        NotificationCenter.getInstance().postNotification(NotificationCenter.audioPlayingStateChanged, id);
    }

    /** Stops and releases the player; views of the message are told playback completed. */
    public void stopPlayback() {
        AppController.removeFromMain(playProgress);
        String id = playingId;
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
        }
        player = null;
        playingId = null;
        paused = false;
        if (id != null) {
            NotificationCenter.getInstance().postNotification(NotificationCenter.audioPlaybackCompleted, id);
        }
    }

    /** Posts the played seconds and fraction every 100 ms while playing. */
    void postPlayProgress() {
        if (player == null || paused) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        NotificationCenter.getInstance().postNotification(NotificationCenter.audioProgressChanged, playingId,
                position / 1000, duration > 0 ? position / (float) duration : 0f);
        AppController.postToMainDelayed(playProgress, 100);
    }

    /** Starts recording a voice message for chatId (stopping playback first). */
    public void startRecording(String chatId) {
        if (recorder != null) {
            return;
        }
        stopPlayback();
        recordChatId = chatId;
        recordLevels.clear();
        recordFile = new File(FileTransferManager.getInstance().getMediaDir(4), UUID.randomUUID() + ".wav");
        AudioInfo format = new AudioInfo.SimpleAudioInfo(1, AudioFormat.ENCODING_PCM_16BIT, 16000, 1);
        try {
            recorder = AudioRecorders.create(new AudioTransport.Default(new RecordingSource.Default(format), this::onSamples), recordFile);
            recorder.startRecording();
        } catch (Exception e) {
            Log.e(TAG, "startRecording: " + e.getMessage());
            recorder = null;
            NotificationCenter.getInstance().postNotification(NotificationCenter.recordInterrupted, chatId);
            return;
        }
        recordStartTime = System.currentTimeMillis();
        NotificationCenter.getInstance().postNotification(NotificationCenter.recordStarted, chatId);
        AppController.postToMain(recordProgress);
    }

    /** Keeps the peak level of each recorded chunk for the waveform. */
    void onSamples(AudioSamples samples) {
        int peak = 0;
        for (short s : ((AudioSamples.PcmBuffer) samples).toShorts()) {
            peak = Math.max(peak, Math.abs((int) s));
        }
        synchronized (recordLevels) {
            recordLevels.add(peak);
        }
    }

    /** Posts the elapsed milliseconds every 100 ms while recording. */
    void postRecordProgress() {
        if (recorder == null) {
            return;
        }
        NotificationCenter.getInstance().postNotification(NotificationCenter.recordProgressChanged, recordChatId, System.currentTimeMillis() - recordStartTime);
        AppController.postToMainDelayed(recordProgress, 100);
    }

    /**
     * Ends the recording. Cancelled, the file is deleted; otherwise audioRecorded carries the chat
     * id and the voice record (file, format, duration in seconds, waveform) to send.
     */
    public void stopRecording(boolean cancel) {
        if (recorder == null) {
            return;
        }
        AppController.removeFromMain(recordProgress);
        AudioRecorders.Recorder r = recorder;
        recorder = null;
        String chatId = recordChatId;
        long duration = System.currentTimeMillis() - recordStartTime;
        try {
            r.stopRecording();
        } catch (Exception e) {
            Log.e(TAG, "stopRecording: " + e.getMessage());
            cancel = true;
        }
        NotificationCenter.getInstance().postNotification(NotificationCenter.recordStopped, chatId);
        if (cancel) {
            recordFile.delete();
            return;
        }
        CallSession record = new CallSession();
        record.setConversationId(chatId);
        record.setFile(recordFile.getAbsolutePath());
        record.setFormat("audio/wav");
        record.setDuration((int) (duration / 1000));
        record.setPosition((int) (duration / 1000));
        record.setWaveform(encodeWaveform());
        NotificationCenter.getInstance().postNotification(NotificationCenter.audioRecorded, chatId, record);
    }

    /** The chunk peaks as 100 five-bit levels packed little-endian, in Base64. */
    String encodeWaveform() {
        int[] levels = new int[100];
        synchronized (recordLevels) {
            int max = 1;
            for (int level : recordLevels) {
                max = Math.max(max, level);
            }
            for (int i = 0; i < levels.length && !recordLevels.isEmpty(); i++) {
                levels[i] = recordLevels.get(i * recordLevels.size() / levels.length) * 31 / max;
            }
        }
        byte[] packed = new byte[levels.length * 5 / 8 + 1];
        for (int i = 0; i < levels.length; i++) {
            int bit = i * 5;
            int value = levels[i] << (bit % 8);
            packed[bit / 8] |= (byte) value;
            if (bit / 8 + 1 < packed.length) {
                packed[bit / 8 + 1] |= (byte) (value >> 8);
            }
        }
        return Base64.encodeToString(packed, Base64.NO_WRAP);
    }
}
