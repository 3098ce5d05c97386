// Stand-in for io.realm.RealmMigration (Realm Java). The in-memory store keeps no schema on disk, so
// a configuration only carries its migration; nothing calls it.
package io.realm;

public interface RealmMigration {
}
