/*
 * Immutable pair of a string key and a BSON value, usable as a map or set key: equality and hash
 * both use both parts, and either part may be null.
 */
package unnamed;

import org.bson.BsonValue;

public class CompositeKey {

    public final String key;

    public final BsonValue value;

    public CompositeKey(String key, BsonValue value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public BsonValue getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;

        // Exact class match rather than instanceof, so an instance of a subclass never equals a
        // CompositeKey.
        if (o == null || CompositeKey.class != o.getClass()) return false;

        final CompositeKey that = (CompositeKey) o;

        if (getKey() != null ? !getKey().equals(that.getKey()) : that.getKey() != null) return false;

        if (getValue() != null ? !getValue().equals(that.getValue()) : that.getValue() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = getKey() != null ? getKey().hashCode() : 0;
        // A null part hashes as 0, in line with equals treating two nulls as equal; a key and
        // value that are both null give a hash of 0.
        result = 31 * result + (getValue() != null ? getValue().hashCode() : 0);
        return result;
    }

}
