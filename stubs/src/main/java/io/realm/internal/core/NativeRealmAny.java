// Stand-in for io.realm.internal.core.NativeRealmAny (Realm Java): a RealmAny value as handed to the store.
// Without the native Realm it holds the value itself and hands it back typed.
package io.realm.internal.core;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import java.util.UUID;

public final class NativeRealmAny {
    private final Object value;

    public NativeRealmAny(Object value) {
        this.value = value;
    }

    public UUID asUUID() { return (UUID) value; }
    public ObjectId asObjectId() { return (ObjectId) value; }
    public Float asFloat() { return (Float) value; }
    public Decimal128 asDecimal128() { return (Decimal128) value; }
    public byte[] asBinary() { return (byte[]) value; }
}
