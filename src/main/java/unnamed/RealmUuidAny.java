/*
 * Holds a UUID-typed RealmAny value read from native data, and converts that stored UUID back into
 * native form.
 */
package unnamed;

import io.realm.RealmAny;
import io.realm.internal.core.NativeRealmAny;

import java.util.UUID;

public final class RealmUuidAny extends RealmAnyValue {
    public RealmUuidAny(NativeRealmAny data) {
        super(data.asUUID(), RealmAny.Type.UUID, data);
    }

    @Override
    public NativeRealmAny toNativeRealmAny() {
        return new NativeRealmAny(getValue(UUID.class));
    }
}
