// Stand-in for io.realm.RealmObject (Realm Java): base of the stored models. The in-memory Realm keeps
// the model objects themselves, so a stored object is read and written through its own fields. Where
// Realm gives each screen its own copy of an object, every screen here shares the one object; so each
// listener is kept with the class that added it, and removing all listeners removes only that class's.
package io.realm;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResultListener;

public abstract class RealmObject implements RealmModel {
    transient boolean deleted;
    private transient List<ResultListener<RealmObject>> listeners;
    /** For each listener, the class that added it (see caller). */
    private transient List<String> owners;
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
            owners = new ArrayList<>();
            looper = Looper.myLooper();
            print = Store.print(this, 0);
        }
        listeners.add((ResultListener<RealmObject>) (ResultListener<?>) listener);
        owners.add(caller());
        Store.WATCHED.put(this, Boolean.TRUE);
    }

    /** The same, for a listener that only takes the object. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        addChangeListener((ResultListener<E>) (model, changes) -> listener.onChange(model));
    }

    public final <E extends RealmModel> void removeChangeListener(ResultListener<E> listener) {
        int i = listeners != null ? listeners.indexOf(listener) : -1;
        if (i >= 0) {
            listeners.remove(i);
            owners.remove(i);
        }
    }

    /** Removes the listeners that the calling class added, as Realm removes those of the caller's own copy. */
    public final void removeAllChangeListeners() {
        String caller = caller();
        for (int i = listeners != null ? listeners.size() - 1 : -1; i >= 0; i--) {
            if (owners.get(i).equals(caller)) {
                listeners.remove(i);
                owners.remove(i);
            }
        }
        if (listeners != null && listeners.isEmpty()) {
            Store.WATCHED.remove(this);
        }
    }

    /** The top-level class of the first caller outside the store and the models: the screen or helper that holds the object. */
    private static String caller() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> !c.getName().startsWith("io.realm.") && !RealmModel.class.isAssignableFrom(c))
                .findFirst().map(c -> c.getName().split("\\$")[0]).orElse(""));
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
                listeners.clear();
                owners.clear();
                Store.WATCHED.remove(this);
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
}
