/*
 * Supplies a single string value on demand through getValue.
 */
package unnamed;

public interface StringProvider {
  String getValue();
}
