/*
 * Builds the fixed Huffman code lengths for the 288 DEFLATE literal/length symbols, hands them to
 * HuffmanCodeTable and keeps one shared instance.
 */
package unnamed;

public class FixedHuffmanTable extends HuffmanCodeTable {

  public static final FixedHuffmanTable INSTANCE = new FixedHuffmanTable();

  public FixedHuffmanTable() {
    super(getFixedLiteralLengths());
  }

  /**
   * Symbols 0–143 get 8 bits, 144–255 get 9, 256–279 get 7 and 280–287 get 8. Each call builds a
   * new array.
   */
  public static int[] getFixedLiteralLengths() {
    int[] fixed = new int[288];
    int i = 0;
    while (i < 144) {
      fixed[i] = 8;
      i++;
    }
    while (i < 256) {
      fixed[i] = 9;
      i++;
    }
    while (i < 280) {
      fixed[i] = 7;
      i++;
    }
    while (i < 288) {
      fixed[i] = 8;
      i++;
    }
    return fixed;
  }

  public static FixedHuffmanTable getInstance() {
    return INSTANCE;
  }
}
