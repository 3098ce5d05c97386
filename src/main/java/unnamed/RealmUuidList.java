/*
 * Adapts a Realm OsList of UUID values to RealmPrimitiveList. validateType rejects any non-null
 * value that is not a java.util.UUID, and the set, insert, add and get methods cast the value and
 * forward it with the global index to osList.
 */
package unnamed;

import io.realm.BaseRealm;
import io.realm.internal.OsList;

import java.util.Locale;
import java.util.UUID;

public final class RealmUuidList extends RealmPrimitiveList<UUID> {

    public RealmUuidList(BaseRealm realm, OsList osList, Class<UUID> clazz) {
        super(realm, osList, clazz);
    }

    @Override
    public void validateType(final Object value) {
        // Null passes this check; whether nulls are allowed is reported separately by
        // isNullableAllowed.
        if (value == null) {
            return;
        }

        if (!(value instanceof UUID)) {
            final String acceptableClassNames = "java.util.UUID";
            // The message names the accepted type and the actual runtime class; for example,
            // passing a String reports java.lang.String.
            throw new IllegalArgumentException(String.format(Locale.ENGLISH,
                    "Unacceptable value type. Acceptable: %1$s, actual: %2$s .", acceptableClassNames, value.getClass().getName()));
        }
    }

    @Override
    public void setValue(int globalIndex, Object value) {
        // The cast throws ClassCastException for any non-null value that is not a UUID.
        osList.J(globalIndex, (UUID) value);
    }

    @Override
    public void insertValue(int globalIndex, Object value) {
        osList.c0(globalIndex, (UUID) value);
    }

    @Override
    public void addValue(final Object value) {
        osList.o((UUID) value);
    }

    @Override
    public UUID getValue(int globalIndex) {
        return (UUID) osList.getValue(globalIndex);
    }

    @Override
    public boolean isNullableAllowed() {
        return false;
    }
}
