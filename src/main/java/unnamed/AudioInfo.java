/*
 * Describes decoded audio through a small interface and an immutable value holder. The holder's
 * constructor fills every field once, and the getters read them back.
 */
package unnamed;

import android.media.AudioFormat;

public interface AudioInfo {

    int getEncoding();

    int getChannelCount();

    int getSampleRate();

    byte getBitsPerSample();

    int getSize();

    class SimpleAudioInfo implements AudioInfo {

        public final int size;

        public final int encoding;

        public final int sampleRate;

        public final int channelCount;

        /**
         * The argument order is size, encoding, sample rate, then channel count, which differs
         * from the interface's getter order, so callers must match it.
         */
        public SimpleAudioInfo(int size, int encoding, int sampleRate, int channelCount) {
            this.size = size;
            this.encoding = encoding;
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
        }

        @Override
        public int getEncoding() {
            return encoding;
        }

        @Override
        public int getChannelCount() {
            return channelCount;
        }

        @Override
        public int getSampleRate() {
            return sampleRate;
        }

        @Override
        public byte getBitsPerSample() {
            // Bit depth follows the android.media.AudioFormat encoding constant. ENCODING_PCM_8BIT
            // gives 8 and ENCODING_PCM_16BIT gives 16. Every other encoding, float or compressed
            // included, also falls back to 16.
            if (encoding == AudioFormat.ENCODING_PCM_16BIT)
                return 16;
            else if (encoding == AudioFormat.ENCODING_PCM_8BIT)
                return 8;
            else
                return 16;
        }

        @Override
        public int getSize() {
            return size;
        }

    }
}
