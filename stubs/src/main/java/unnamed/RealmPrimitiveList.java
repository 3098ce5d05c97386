// Stand-in for Realm Java's list operator for primitive values, the base of the list fragments in unnamed
// (DoubleRealmList, RealmByteArrayList, RealmUuidList). Their values live in a native OsList, which the
// in-memory Realm never creates.
package unnamed;

import io.realm.BaseRealm;
import io.realm.internal.OsList;

public abstract class RealmPrimitiveList<T> {
    /** The native list that holds the values. */
    protected final OsList osList;

    protected RealmPrimitiveList(BaseRealm realm, OsList osList, Class<T> clazz) {
        this.osList = osList;
    }

    /** True when the list holds model objects rather than plain values. */
    public boolean forRealmModel() {
        return false;
    }

    /** True when the list takes null. */
    public boolean isNullableAllowed() {
        return true;
    }

    public abstract void validateType(Object value);
    public abstract void addValue(Object value);
    public abstract void insertValue(int index, Object value);
    public abstract void setValue(int index, Object value);
    public abstract T getValue(int index);
}
