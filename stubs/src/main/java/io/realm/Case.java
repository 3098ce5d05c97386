// Stand-in for io.realm.Case (Realm Java): case handling of string conditions.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
