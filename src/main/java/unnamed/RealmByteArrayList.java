/*
 * Adapts a Realm OsList of binary values to RealmPrimitiveList. validateType rejects any non-null
 * value that is not a byte[], and the set, insert, add and get methods cast the value and forward
 * it with the index to osList.
 */
package unnamed;

import io.realm.BaseRealm;
import io.realm.internal.OsList;

import java.util.Locale;

public final class RealmByteArrayList extends RealmPrimitiveList<byte[]> {

    public RealmByteArrayList(final BaseRealm realm, final OsList osList, final Class<byte[]> clazz) {
        super(realm, osList, clazz);
    }

    @Override
    public void validateType(final Object value) {
        // Null passes this check; whether nulls are allowed is reported separately by
        // isNullableAllowed.
        if (value == null) {
            return;
        }

        if (!(value instanceof byte[])) {
            // The message names the accepted type and the actual runtime class; for example,
            // passing a String reports java.lang.String.
            final String acceptableClassNames = "byte[]";
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                    "Unacceptable value type. Acceptable: %1$s, actual: %2$s .", acceptableClassNames, value.getClass().getName()));
        }
    }

    @Override
    public void setValue(final int index, final Object value) {
        // The cast throws ClassCastException for any non-null value that is not a byte[].
        osList.x(index, (byte[]) value);
    }

    @Override
    public void insertValue(final int index, final Object value) {
        osList.Q(index, (byte[]) value);
    }

    @Override
    public void addValue(final Object value) {
        osList.a((byte[]) value);
    }

    @Override
    public byte[] getValue(final int index) {
        return (byte[]) osList.getValue(index);
    }

    @Override
    public boolean isNullableAllowed() {
        return false;
    }
}
