// Stand-in for io.realm.RealmModel (Realm Java): marks the classes the in-memory Realm stores.
package io.realm;

public interface RealmModel {
}
