// Stand-in for io.realm.internal.ColumnInfo (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm.internal;

public abstract class ColumnInfo {
    protected ColumnInfo(int columnCount) { throw Util.none(); }

    protected final long addColumnDetails(String javaName, String internalName, OsObjectSchemaInfo schema) { throw Util.none(); }
    protected final void addBacklinkDetails(OsSchemaInfo schema, String javaName, String sourceTable, String sourceField) { throw Util.none(); }
    protected void copy(ColumnInfo src, ColumnInfo dst) { throw Util.none(); }
    protected void copyColumnInfo(ColumnInfo src, ColumnInfo dst) { throw Util.none(); }
}
