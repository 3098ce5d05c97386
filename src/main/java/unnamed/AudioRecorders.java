package unnamed;

import java.io.File;
import java.io.IOException;

/** Makes recorders that write microphone audio to files. */
public final class AudioRecorders {
    /** A recording in progress. */
    public interface Recorder {
        void startRecording() throws IOException;

        void stopRecording() throws IOException;
    }

    /** A recorder writing transport's PCM audio to file as WAV. */
    public static Recorder create(AudioTransport transport, File file) {
        return new WavFileWriter(transport, file);
    }
}
