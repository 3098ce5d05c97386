/*
 * Gives access to raw audio bytes with a movable read position and a loudness estimate; PcmBuffer
 * reads its bytes as 16-bit little-endian PCM samples.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioSamples {
  byte[] getBytes();
  int getPosition();
  void setPosition(int position);
  double getLevelDb();

  final class PcmBuffer implements AudioSamples {

    public final byte[] data;
    public int position;

    public PcmBuffer(byte[] data) {
      this.data = data;
    }

    @Override
    public byte[] getBytes() {
      return data;
    }

    @Override
    public int getPosition() {
      return position;
    }

    @Override
    public void setPosition(int position) {
      this.position = position;
    }

    @Override
    public double getLevelDb() {
      int peakAmplitude = 0;
      for (short s : toShorts()) {
        if (s >= peakAmplitude) {
          peakAmplitude = s;
        }
      }
      // Takes the peak of the positive samples in dB against 0.6 and truncates it to an integer: a
      // peak of 6 gives 20 and a peak of 32767 gives 94. With no positive sample, log10(0) is
      // negative infinity and the cast yields Integer.MIN_VALUE.
      return (int) (Math.log10(peakAmplitude / 0.6) * 20);
    }

    public short[] toShorts() {
      // An odd trailing byte is dropped.
      short[] shorts = new short[data.length / 2];
      ByteBuffer.wrap(data)
          .order(ByteOrder.LITTLE_ENDIAN)
          .asShortBuffer()
          .get(shorts);
      return shorts;
    }
  }

}
