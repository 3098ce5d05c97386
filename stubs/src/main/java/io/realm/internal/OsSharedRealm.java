// Stand-in for io.realm.internal.OsSharedRealm (Realm Java): the native Realm a proxy or schema reads.
// The in-memory Realm has none, so each member only fails; the names are those the callers use.
package io.realm.internal;

public final class OsSharedRealm {
    private OsSharedRealm() { throw Util.none(); }

    public Object getVersionID() { throw Util.none(); }
    public String[] getTablesNames() { throw Util.none(); }
    public boolean hasTable(String name) { throw Util.none(); }
    public Table getTable(String name) { throw Util.none(); }
}
