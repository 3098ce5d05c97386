// Stand-in for io.realm.internal.Table (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm.internal;

public class Table {
    private Table() { throw Util.none(); }

    public static String i(String tableName) { throw Util.none(); }
    public static String r(String className) { throw Util.none(); }
    public String getName() { throw Util.none(); }
    public Row getUncheckedRow(long key) { throw Util.none(); }
    public long findFirstNull(long column) { throw Util.none(); }
    public long c(long column, long value) { throw Util.none(); }
    public long findFirstString(long column, String value) { throw Util.none(); }
    public void setNull(long column, long key, boolean isDefault) { throw Util.none(); }
    public void setString(long column, long key, String value, boolean isDefault) { throw Util.none(); }
    public void setLong(long column, long key, long value, boolean isDefault) { throw Util.none(); }
    public void z(long column, long key, boolean value, boolean isDefault) { throw Util.none(); }
    public void A(long column, long key, double value, boolean isDefault) { throw Util.none(); }
    public void B(long column, long key, long value, boolean isDefault) { throw Util.none(); }
}
