/*
 * Wraps a native RealmAny that holds an ObjectId: the value is read out at construction, and a new
 * NativeRealmAny is built from the stored ObjectId when converting back.
 */
package unnamed;

import io.realm.RealmAny;
import io.realm.internal.core.NativeRealmAny;

import org.bson.types.ObjectId;

public final class RealmAnyObjectId extends RealmAnyValue {

    public RealmAnyObjectId(NativeRealmAny realmAny) {
        super(realmAny.asObjectId(), RealmAny.Type.OBJECT_ID, realmAny);
    }

    @Override
    public NativeRealmAny toNativeRealmAny() {
        ObjectId objectId = super.getValue(ObjectId.class);
        return new NativeRealmAny(objectId);
    }
}
