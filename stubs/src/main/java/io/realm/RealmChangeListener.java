// Stand-in for io.realm.RealmChangeListener (Realm Java): told of an object after a commit changed it.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
