// Stand-in for io.realm.internal.Row (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm.internal;

import io.realm.RealmFieldType;

public interface Row {
    String getString(long column);
    long getLong(long column);
    double getDouble(long column);
    boolean getBoolean(long column);
    long getLink(long column);
    OsList getModelList(long column);
    OsList getValueList(long column, RealmFieldType type);
    boolean isNull(long column);
    boolean isNullLink(long column);
    void setString(long column, String value);
    void setLong(long column, long value);
    void setDouble(long column, double value);
    void setBoolean(long column, boolean value);
    void setLink(long column, long value);
    void setNull(long column);
    void nullifyLink(long column);
    long getObjectKey();
    Table getTable();
    void checkIfAttached();
}
