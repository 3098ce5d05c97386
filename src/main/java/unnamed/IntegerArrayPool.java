/*
 * Supplies int-array operations to an array adapter: creation, length, a four-byte element size
 * and a fixed tag.
 */
package unnamed;

public final class IntegerArrayPool implements ArrayAdapterInterface<int[]> {
  @Override
  public int getArrayLength(int[] array) {
    return array.length;
  }

  @Override
  public int[] newArray(int length) {
    return new int[length];
  }

  @Override
  public int getElementSizeInBytes() {
    return 4;
  }

  @Override
  public String getTag() {
    return "IntegerArrayPool";
  }
}
