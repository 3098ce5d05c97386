// Stand-in for Realm Java's RealmAny value holder, the base of the RealmAny fragments in unnamed (RealmUuidAny,
// RealmAnyObjectId, RealmBinaryAny, DecimalRealmAny, FloatRealmAny): a value with its kind and native form.
package unnamed;

import io.realm.RealmAny;
import io.realm.internal.core.NativeRealmAny;

public abstract class RealmAnyValue {
    private final Object value;
    private final RealmAny.Type type;

    protected RealmAnyValue(Object value, RealmAny.Type type, NativeRealmAny nativeValue) {
        this.value = value;
        this.type = type;
    }

    /** The value as the given class. */
    public <T> T getValue(Class<T> clazz) {
        return clazz.cast(value);
    }

    /** The kind of the value. */
    public RealmAny.Type getType() {
        return type;
    }

    /** Builds the native form of the value. */
    public abstract NativeRealmAny toNativeRealmAny();
}
