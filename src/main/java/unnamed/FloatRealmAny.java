/*
 * Holds a Realm FLOAT value read from a native value, and builds a new native value from the
 * stored Float when it is converted back.
 */
package unnamed;

import io.realm.RealmAny;
import io.realm.internal.core.NativeRealmAny;

public final class FloatRealmAny extends RealmAnyValue {
    public FloatRealmAny(NativeRealmAny nativeAny) {
        super(nativeAny.asFloat(), RealmAny.Type.FLOAT, nativeAny);
    }

    @Override
    public NativeRealmAny toNativeRealmAny() {
        return new NativeRealmAny(super.getValue(Float.class));
    }

}
