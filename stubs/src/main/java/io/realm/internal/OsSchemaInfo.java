// Stand-in for io.realm.internal.OsSchemaInfo (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm.internal;

public class OsSchemaInfo {
    private OsSchemaInfo() { throw Util.none(); }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) { throw Util.none(); }
}
