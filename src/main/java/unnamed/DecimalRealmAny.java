/*
 * Holds a Realm mixed value of type DECIMAL128, read from a native value and rebuilt from its
 * stored Decimal128.
 */
package unnamed;

import io.realm.RealmAny;
import io.realm.internal.core.NativeRealmAny;

import org.bson.types.Decimal128;

public final class DecimalRealmAny extends RealmAnyValue {

  public DecimalRealmAny(NativeRealmAny value) {
    super(value.asDecimal128(), RealmAny.Type.DECIMAL128, value);
  }

  @Override
  public NativeRealmAny toNativeRealmAny() {
    return new NativeRealmAny(getValue(Decimal128.class));
  }

}
