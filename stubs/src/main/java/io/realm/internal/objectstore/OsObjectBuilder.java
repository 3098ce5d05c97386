// Stand-in for io.realm.internal.objectstore.OsObjectBuilder (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm.internal.objectstore;

import io.realm.ImportFlag;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.Util;

import java.util.Set;

public class OsObjectBuilder {
    public OsObjectBuilder(Table table, Set<ImportFlag> flags) { throw Util.none(); }

    public void addString(long column, Object value) { throw Util.none(); }
    public void X0(long column, Object value) { throw Util.none(); }
    public void addInteger(long column, Object value) { throw Util.none(); }
    public void S0(long column, Object value) { throw Util.none(); }
    public void T0(long column, Object value) { throw Util.none(); }
    public void W0(long column, Object value) { throw Util.none(); }
    public void Z0(long column, Object value) { throw Util.none(); }
    public void f1(long column, Object value) { throw Util.none(); }
    public void b1(long column) { throw Util.none(); }
    public void c1(long column, Object value) { throw Util.none(); }
    public void d1(long column, Object value) { throw Util.none(); }
    public Row createNewObject() { throw Util.none(); }
    public void updateExistingTopLevelObject() { throw Util.none(); }
}
