// Stand-in for io.realm.ImportFlag (Realm Java); only the generated proxies name it.
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
