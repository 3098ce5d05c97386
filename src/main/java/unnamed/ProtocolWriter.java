/*
 * Declares calls that write values, keys, pairs, flags and start/end markers to an output whose
 * format the implementation chooses.
 */
package unnamed;

public interface ProtocolWriter {
    void writeString(String value);

    void writeNull();

    void writeKey(String key);

    void writeName(String name);

    void writePair(String key, String value);

    void writeValue(String value);

    void writeFlag(String name, boolean value);

    void writeEnd();

    void writeRaw(String value);

    void writeEntry(String key, String value);

    void writeStart();

    void writeBoolean(boolean value);
}
