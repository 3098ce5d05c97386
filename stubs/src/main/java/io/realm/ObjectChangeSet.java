// Stand-in for io.realm.ObjectChangeSet (Realm Java): what happened to an object with a listener.
package io.realm;

public class ObjectChangeSet {
    final boolean deleted;

    ObjectChangeSet(boolean deleted) {
        this.deleted = deleted;
    }

    /** True when the object was deleted by the commit that raised the notification. */
    public boolean isDeleted() {
        return deleted;
    }
}
