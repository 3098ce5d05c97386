// Stand-in for io.realm.exceptions.RealmError (Realm Java): an unrecoverable store error.
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String message) {
        super(message);
    }
}
