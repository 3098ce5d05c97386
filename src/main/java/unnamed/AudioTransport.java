package unnamed;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/** Pulls PCM audio from a RecordingSource and hands each chunk to a listener as it is written. */
public interface AudioTransport extends AudioFormatConfig {
    /** Receives each chunk of recorded samples, on the recording thread. */
    interface Listener {
        void onSamples(AudioSamples samples);
    }

    final class Default implements AudioTransport {
        public final RecordingSource source;
        public final Listener listener;
        /** Set by stop(), even before start() has begun reading, and never cleared. */
        public volatile boolean stopped;

        public Default(RecordingSource source, Listener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public AudioInfo getFormat() {
            return source.getFormat();
        }

        @Override
        public void start(OutputStream out) throws IOException {
            AudioRecord record = source.createAudioRecord();
            byte[] buffer = new byte[source.getBufferSize()];
            try {
                record.startRecording();
                while (!stopped) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        throw new IOException("AudioRecord read failed: " + read);
                    }
                    if (read > 0) {
                        out.write(buffer, 0, read);
                        if (listener != null) {
                            listener.onSamples(new AudioSamples.PcmBuffer(Arrays.copyOf(buffer, read)));
                        }
                    } else {
                        Thread.yield();
                    }
                }
            } finally {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
        }

        @Override
        public void stop() {
            stopped = true;
        }
    }
}
