/*
 * Supplies a text string and its label, each as a String.
 */
package unnamed;

public interface TextProvider {
  String getText();
  String getLabel();
}
