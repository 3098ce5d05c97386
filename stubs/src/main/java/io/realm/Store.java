// Part of the in-memory stand-in for Realm Java: the one process-wide store behind every Realm
// instance. It keeps the model objects themselves (no copies), walks their fields by reflection,
// and tells live results and object listeners about each commit on their own looper.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.exceptions.RealmException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

final class Store {
    /** Stored objects by their class, in insertion order. */
    static final Map<Class<?>, List<RealmModel>> OBJECTS = new LinkedHashMap<>();
    static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<>());
    static final ReentrantLock WRITE = new ReentrantLock();
    /** Bumped on every change; live results re-read when it moved. */
    static volatile long version;
    /** Results and objects with listeners, notified after each commit. */
    static final List<WeakReference<RealmResults<?>>> RESULTS = new ArrayList<>();
    static final Map<RealmObject, Boolean> WATCHED = Collections.synchronizedMap(new java.util.WeakHashMap<>());
    private static final Map<Class<?>, Field[]> FIELDS = new java.util.concurrent.ConcurrentHashMap<>();

    private Store() {
    }

    /** The persisted fields of a model class: every instance field below RealmObject. */
    static Field[] fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> t = k; t != null && t != RealmObject.class && t != Object.class; t = t.getSuperclass()) {
                for (Field f : t.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                            && !RealmResults.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        out.add(f);
                    }
                }
            }
            return out.toArray(new Field[0]);
        });
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.toString());
        }
    }

    static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.toString());
        }
    }

    /** Reads one schema field of an object: a field of that name or @RealmField name, else its getter. */
    static Object read(Object o, String name) {
        for (Field f : fields(o.getClass())) {
            RealmField rf = f.getAnnotation(RealmField.class);
            if (rf != null ? rf.value().equals(name) : f.getName().equals(name)) {
                return get(f, o);
            }
        }
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String g : new String[] {"get" + cap, "is" + cap, name}) {
            try {
                Method m = o.getClass().getMethod(g);
                return m.invoke(o);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException e) {
                throw new RealmException(e.toString());
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + o.getClass().getSimpleName());
    }

    /** Every value a dotted path reaches from o; lists along the way give each of their elements. */
    static void walk(Object o, String[] path, int i, List<Object> out) {
        Object v = read(o, path[i]);
        if (i == path.length - 1) {
            if (v instanceof List) {
                out.addAll((List<?>) v);
            } else {
                out.add(v);
            }
        } else if (v == null) {
            out.add(null);
        } else if (v instanceof List) {
            for (Object e : new ArrayList<>((List<?>) v)) {
                walk(e, path, i + 1, out);
            }
        } else {
            walk(v, path, i + 1, out);
        }
    }

    static Field primaryKey(Class<?> c) {
        for (Field f : fields(c)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static boolean isManaged(Object o) {
        synchronized (OBJECTS) {
            return MANAGED.contains(o);
        }
    }

    /** All stored objects of c and its subclasses. */
    @SuppressWarnings("unchecked")
    static <E> List<E> all(Class<E> c) {
        List<E> out = new ArrayList<>();
        synchronized (OBJECTS) {
            for (Map.Entry<Class<?>, List<RealmModel>> e : OBJECTS.entrySet()) {
                if (c.isAssignableFrom(e.getKey())) {
                    out.addAll((List<E>) e.getValue());
                }
            }
        }
        return out;
    }

    /**
     * Stores o with everything it links to and returns the stored object. An object whose primary
     * key is already stored is refused, or with update its values go into the stored object.
     */
    @SuppressWarnings("unchecked")
    static <E> E manage(E o, boolean update) {
        if (o == null || !(o instanceof RealmModel) || isManaged(o)) {
            return o;
        }
        Field pk = primaryKey(o.getClass());
        if (pk != null) {
            Object key = get(pk, o);
            for (Object s : all(o.getClass())) {
                if (s.getClass() == o.getClass() && java.util.Objects.equals(get(pk, s), key)) {
                    if (!update) {
                        throw new RealmException("Primary key value already exists: " + key);
                    }
                    for (Field f : fields(o.getClass())) {
                        Object v = get(f, o);
                        if (v instanceof RealmList && get(f, s) instanceof RealmList) {
                            RealmList<Object> dst = (RealmList<Object>) get(f, s);
                            List<Object> src = new ArrayList<>((List<Object>) v);
                            dst.clear();
                            dst.addAll(src);
                        } else if (f != pk) {
                            set(f, s, manage(v, true));
                        }
                    }
                    version++;
                    return (E) s;
                }
            }
        }
        synchronized (OBJECTS) {
            OBJECTS.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add((RealmModel) o);
            MANAGED.add(o);
            version++;
        }
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            if (v instanceof RealmList) {
                RealmList<Object> l = (RealmList<Object>) v;
                l.managed = true;
                for (int i = 0; i < l.size(); i++) {
                    l.items.set(i, manage(l.items.get(i), update));
                }
            } else if (v instanceof RealmModel) {
                set(f, o, manage(v, update));
            }
        }
        return o;
    }

    /** Drops objects from the store, from every stored list, and clears the links to them. */
    static void delete(Collection<?> gone) {
        Set<Object> set = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (OBJECTS) {
            for (Object o : gone) {
                if (MANAGED.remove(o)) {
                    set.add(o);
                    OBJECTS.get(o.getClass()).removeIf(x -> x == o);
                }
            }
            version++;
        }
        if (set.isEmpty()) {
            return;
        }
        for (Object o : set) {
            if (o instanceof RealmObject) {
                ((RealmObject) o).deleted = true;
            }
        }
        for (Object s : all(RealmModel.class)) {
            for (Field f : fields(s.getClass())) {
                Object v = get(f, s);
                if (v instanceof RealmList) {
                    ((RealmList<?>) v).items.removeIf(set::contains);
                } else if (v != null && set.contains(v)) {
                    set(f, s, null);
                }
            }
        }
    }

    /** A shallow picture of an object's values (linked objects one level deep), to see if it changed. */
    static List<Object> print(Object o, int depth) {
        if (!(o instanceof RealmModel) || depth > 1) {
            return Collections.singletonList(o);
        }
        List<Object> out = new ArrayList<>();
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            out.add(v instanceof List ? new ArrayList<>((List<?>) v) : v instanceof RealmModel ? print(v, depth + 1) : v);
        }
        return out;
    }

    /** After a commit: each watched result and object hears of it on the looper it was watched from. */
    static void committed() {
        List<RealmResults<?>> res = new ArrayList<>();
        synchronized (RESULTS) {
            RESULTS.removeIf(r -> r.get() == null);
            for (WeakReference<RealmResults<?>> r : RESULTS) {
                res.add(r.get());
            }
        }
        for (RealmResults<?> r : res) {
            if (r != null) {
                r.deliver();
            }
        }
        List<RealmObject> objs;
        synchronized (WATCHED) {
            objs = new ArrayList<>(WATCHED.keySet());
        }
        for (RealmObject o : objs) {
            o.deliver();
        }
    }

    /** Runs r on the looper l, or at once when there is none. */
    static void post(Looper l, Runnable r) {
        if (l == null) {
            r.run();
        } else {
            new Handler(l).post(r);
        }
    }
}
