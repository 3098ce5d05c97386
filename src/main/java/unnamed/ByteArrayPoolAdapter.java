/*
 * Tells an array pool how to handle byte arrays: reading a length, allocating a new array, one
 * byte per element, and a fixed tag.
 */
package unnamed;

public final class ByteArrayPoolAdapter implements ArrayAdapterInterface<byte[]> {

  @Override
  public int getArrayLength(byte[] array) {
    return array.length;
  }

  @Override
  public byte[] newArray(int length) {
    return new byte[length];
  }

  @Override
  public int getElementSizeInBytes() {
    return 1;
  }

  @Override
  public String getTag() {
    return "ByteArrayPool";
  }
}
