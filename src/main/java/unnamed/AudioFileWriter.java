package unnamed;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Records a PCM stream into a file on its own thread; subclasses finish the file format. */
public abstract class AudioFileWriter implements AudioRecorders.Recorder {
    public static final String TAG = "AudioFileWriter";
    public final AudioFormatConfig config;
    public final File file;
    public OutputStream out;
    public Thread thread;
    private volatile Exception recordingError;

    public AudioFileWriter(AudioFormatConfig config, File file) {
        this.config = config;
        this.file = file;
    }

    @Override
    public void startRecording() throws IOException {
        recordingError = null;
        out = new BufferedOutputStream(new FileOutputStream(file));
        thread = new Thread(() -> {
            try {
                config.start(out);
            } catch (Exception e) {
                Log.e(TAG, "recording: " + e.getMessage());
                recordingError = e;
            }
        }, TAG);
        thread.start();
    }

    @Override
    public void stopRecording() throws IOException {
        config.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        finishWriting();
        if (recordingError != null) {
            throw new IOException("recording failed", recordingError);
        }
    }

    /** Flushes and closes the file once the stream has stopped. */
    public void finishWriting() throws IOException {
        out.close();
    }
}
