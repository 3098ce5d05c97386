package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Where recorded audio comes from: the microphone, in a given format. */
public interface RecordingSource {
    AudioInfo getFormat();

    /** A new AudioRecord for the format, not yet started. */
    AudioRecord createAudioRecord();

    /** Size in bytes of one read from the AudioRecord. */
    int getBufferSize();

    /** The microphone with format's encoding, channel count (1 or 2) and sample rate. */
    final class Default implements RecordingSource {
        public final AudioInfo format;

        public Default(AudioInfo format) {
            this.format = format;
        }

        @Override
        public AudioInfo getFormat() {
            return format;
        }

        public int getChannelMask() {
            return format.getChannelCount() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        }

        @Override
        public AudioRecord createAudioRecord() {
            return new AudioRecord(MediaRecorder.AudioSource.MIC, format.getSampleRate(), getChannelMask(), format.getEncoding(), getBufferSize());
        }

        @Override
        public int getBufferSize() {
            return Math.max(AudioRecord.getMinBufferSize(format.getSampleRate(), getChannelMask(), format.getEncoding()), 4096);
        }
    }
}
