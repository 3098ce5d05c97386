// Part of the in-memory stand-in for Realm Java: the failure of members that need the native Realm.
package io.realm.internal;

public final class Util {
    private Util() {
    }

    public static UnsupportedOperationException none() {
        return new UnsupportedOperationException("no native Realm: the in-memory store keeps plain objects");
    }
}
