package unnamed;

import io.realm.RealmAny;
import io.realm.internal.core.NativeRealmAny;

import java.util.Arrays;

public final class RealmBinaryAny extends RealmAnyValue {

    public RealmBinaryAny(NativeRealmAny data) {
        super(data.asBinary(), RealmAny.Type.BINARY, data);
    }

    @Override
    public NativeRealmAny toNativeRealmAny() {
        return new NativeRealmAny(getValue(byte[].class));
    }

    /**
     * Arrays aren't compared deeply by Java's equals method.
     * We need to override equals to perform that on a content level.
     */
    @Override
    public boolean equals(Object obj) {
        // Requires the exact class, so subclasses and other RealmAny kinds are never equal, even
        // with matching bytes.
        if (obj == null || !RealmBinaryAny.class.equals(obj.getClass())) {
            return false;
        }

        RealmAnyValue that = (RealmAnyValue) obj;
        byte[] thisData = this.getValue(byte[].class);
        byte[] thatData = that.getValue(byte[].class);
        // Compares contents element by element; two null arrays count as equal.
        return Arrays.equals(thisData, thatData);
    }
}
