// Stand-in for io.realm.RealmObjectSchema (Realm Java): the schema of one stored class over its native table.
// Only the schema fragment (RealmSchemaTables, qz) names it; the in-memory Realm has no tables.
package io.realm;

public abstract class RealmObjectSchema {
}
