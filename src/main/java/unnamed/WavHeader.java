package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The 44-byte RIFF/WAVE header of a PCM file of fileLength bytes (header included). */
public final class WavHeader {
    public final AudioInfo format;
    public final long fileLength;

    public WavHeader(AudioInfo format, long fileLength) {
        this.format = format;
        this.fileLength = fileLength;
    }

    public byte[] toBytes() {
        int channels = format.getChannelCount();
        int bits = format.getBitsPerSample();
        int blockAlign = channels * bits / 8;
        long dataLength = Math.max(0, fileLength - 44);
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(format.getSampleRate()).putInt(format.getSampleRate() * blockAlign)
                .putShort((short) blockAlign).putShort((short) bits)
                .put("data".getBytes()).putInt((int) dataLength).array();
    }
}
