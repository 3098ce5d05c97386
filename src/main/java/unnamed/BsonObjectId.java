/*
 * Wraps a non-null ObjectId as a BSON value of type OBJECT_ID. Equality, hash code and ordering
 * all delegate to the wrapped id, and toString shows it in hex.
 */
package unnamed;

import org.bson.BsonType;
import org.bson.types.ObjectId;

public class BsonObjectId
        extends BsonValue
        implements Comparable<BsonObjectId> {
    public final ObjectId value;

    public BsonObjectId() {
        // Wraps a freshly generated ObjectId.
        this(new ObjectId());
    }

    public BsonObjectId(final ObjectId value) {
        // Rejecting null here lets every other method use value without a check.
        if (value == null) {
            throw new IllegalArgumentException("value may not be null");
        }
        this.value = value;
    }

    @Override
    public int compareTo(final BsonObjectId other) {
        return value.compareTo(other.value);
    }

    public ObjectId getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because of the exact-class check, a subclass instance never equals a BsonObjectId, even
        // when it holds the same id.
        if (o == null || BsonObjectId.class != o.getClass()) return false;

        BsonObjectId that = (BsonObjectId) o;

        if (!value.equals(that.value)) return false;

        return true;
    }

    @Override
    public BsonType getBsonType() {
        return BsonType.OBJECT_ID;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "BsonObjectId{"
                + "value=" + value.toHexString()
                + '}';
    }
}
