// Stand-in for io.realm.RealmFieldType (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm;

public enum RealmFieldType {
    STRING, INTEGER, BOOLEAN, DOUBLE, FLOAT, OBJECT, LIST, STRING_LIST, INTEGER_LIST, FLOAT_LIST
}
