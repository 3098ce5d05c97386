/*
 * Supplies a byte array through a single getBytes method.
 */
package unnamed;

public interface ByteSource {
  byte[] getBytes();
}
