package unnamed;

import io.realm.BaseRealm;
import io.realm.internal.OsList;

import java.util.Locale;

/**
 * Stores any Number as a double, so Integer 3 reads back as 3.0 and longs above 2^53 lose
 * precision.
 */
public final class DoubleRealmList extends RealmPrimitiveList<Double> {

	/**
	 * @param baseRealm a valid reference to the Realm owning the list.
	 * @param osList    an Object Store {@link OsList} representing the list.
	 * @param clazz     a valid {@link Class} which the list is representing.
	 */
	public DoubleRealmList(BaseRealm baseRealm, OsList osList, Class<Double> clazz) {
		super(baseRealm, osList, clazz);
	}

	@Override
	public void addValue(Object mValue) {
		osList.addDouble(((Number) mValue).doubleValue());
	}

	@Override
	public boolean forRealmModel() {
		// Elements are primitives, not Realm model objects.
		return false;
	}

	@Override
	public void insertValue(int index, Object mValue) {
		osList.insertDouble(index, ((Number) mValue).doubleValue());
	}

	@Override
	public void setValue(int index, Object mValue) {
		osList.setDouble(index, ((Number) mValue).doubleValue());
	}

	@Override
	public Double getValue(int index) {
		return (Double)osList.getValue(index);
	}

	@Override
	public void validateType(Object mValue) {
		// Null passes this check and any Number is accepted. Other types throw
		// IllegalArgumentException naming the actual class.
		if (mValue == null) {
			return;
		}
		if (!(mValue instanceof Number)) {
			throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Unacceptable value type. Acceptable: %1$s, actual: %2$s .", "java.lang.Number", mValue.getClass().getName()));
		}
	}

}
