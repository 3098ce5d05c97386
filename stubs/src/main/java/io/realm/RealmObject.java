// Stand-in for io.realm.RealmObject (Realm Java): base of the stored models. The in-memory Realm keeps
// the model objects themselves, so a stored object is read and written through its own fields.
package io.realm;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResultListener;

public abstract class RealmObject implements RealmModel {
    transient boolean deleted;
    private transient List<ResultListener<RealmObject>> listeners;
    private transient Looper looper;
    private transient List<Object> print;

    /** Deletes this object from the store and from every stored list that holds it. */
    public final void deleteFromRealm() {
        Store.delete(java.util.Collections.singletonList(this));
    }

    /** False once the object was deleted from the store. */
    public final boolean isValid() {
        return !deleted;
    }

    /** True while the store holds this object. */
    public final boolean isManaged() {
        return Store.isManaged(this);
    }

    /** True: the in-memory store loads every object at once. */
    public final boolean isLoaded() {
        return true;
    }

    /** Calls listener on this thread's looper after each commit that changed or deleted this object. */
    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(ResultListener<E> listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
            looper = Looper.myLooper();
            print = Store.print(this, 0);
        }
        listeners.add((ResultListener<RealmObject>) (ResultListener<?>) listener);
        Store.WATCHED.put(this, Boolean.TRUE);
    }

    /** The same, for a listener that only takes the object. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        addChangeListener((ResultListener<E>) (model, changes) -> listener.onChange(model));
    }

    public final <E extends RealmModel> void removeChangeListener(ResultListener<E> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public final void removeAllChangeListeners() {
        if (listeners != null) {
            listeners.clear();
        }
        Store.WATCHED.remove(this);
    }

    void deliver() {
        Store.post(looper, () -> {
            List<Object> now = deleted ? null : Store.print(this, 0);
            if (listeners == null || (now != null && now.equals(print))) {
                return;
            }
            print = now;
            ObjectChangeSet changes = new ObjectChangeSet(deleted);
            for (ResultListener<RealmObject> l : new ArrayList<>(listeners)) {
                l.onResult(this, changes);
            }
            if (deleted) {
                removeAllChangeListeners();
            }
        });
    }

    public static boolean isFrozen(RealmModel object) {
        return false;
    }

    /** True when the object is held by the store. */
    public static boolean isManaged(RealmModel object) {
        return Store.isManaged(object);
    }

    public static boolean isValid(RealmModel object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }

    /** isFrozen, isManaged and isValid as the generated proxies call them. */
    public static boolean t4(RealmModel object) {
        return isFrozen(object);
    }

    public static boolean w4(RealmModel object) {
        return isManaged(object);
    }

    public static boolean y4(RealmModel object) {
        return isValid(object);
    }
}
