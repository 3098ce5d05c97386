/*
 * Writes a Long as a NumberLong name, quoting the digits outside int range. For example, 5 gives
 * NumberLong(5) and 3000000000 gives NumberLong("3000000000"). A null value fails on unboxing.
 */
package unnamed;

public class LongSerializer implements ValueConverter<Long> {

    @Override
    public void write(Long oValue, ProtocolWriter writer) {
        String strCode;
        if (oValue >= Integer.MIN_VALUE && oValue <= Integer.MAX_VALUE) {
            strCode = String.format("NumberLong(%d)", oValue);
        } else {
            strCode = String.format("NumberLong(\"%d\")", oValue);
        }
        writer.writeName(strCode);
    }

}
