// Stand-in for io.realm.internal.OsObjectSchemaInfo (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm.internal;

import io.realm.RealmFieldType;

public class OsObjectSchemaInfo {
    private OsObjectSchemaInfo() { throw Util.none(); }

    /** The schema builder. */
    public static class Builder {
        public Builder(String publicName, String internalName, boolean embedded, int persisted, int computed) { throw Util.none(); }
        public Builder addPersistedProperty(String publicName, String internalName, RealmFieldType type, boolean primaryKey, boolean indexed, boolean required) { throw Util.none(); }
        public Builder b(String publicName, String internalName, RealmFieldType type, String linkedClassName) { throw Util.none(); }
        public Builder d(String publicName, String internalName, RealmFieldType type, boolean required) { throw Util.none(); }
        public Builder addComputedLinkProperty(String publicName, String targetClassName, String targetFieldName) { throw Util.none(); }
        public OsObjectSchemaInfo build() { throw Util.none(); }
    }
}
