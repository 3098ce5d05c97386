// Stand-in for io.realm.RealmResults (Realm Java): the live result of a query. It reads the store
// again whenever the store changed (when watched from a looper, as that looper hears of the change),
// and tells its listeners what a commit inserted, deleted or changed.
package io.realm;

import android.os.Looper;

import io.realm.internal.Row;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import unnamed.OrderedCollectionListener;

public class RealmResults<E> extends AbstractList<E> {
    private final Supplier<List<E>> query;
    private final boolean async;
    private List<E> cache;
    private long cacheVersion;
    private List<OrderedCollectionListener<RealmResults<E>>> listeners;
    private Looper looper;
    private List<E> delivered;
    private List<List<Object>> prints;

    RealmResults(Supplier<List<E>> query, boolean async) {
        this.query = query;
        this.async = async;
    }

    /** Used by the generated proxies only, which the in-memory store never creates. */
    public static <T extends RealmModel> RealmResults<T> createBacklinkResults(BaseRealm realm, Row row, Class<T> srcTableType, String srcFieldName) {
        throw new UnsupportedOperationException("no native Realm");
    }

    /**
     * The elements. Results watched from a looper keep what they last delivered there until their next
     * delivery, as Realm does; a write on their own thread reads the store again at once.
     */
    private synchronized List<E> list() {
        boolean watched = looper != null && !listeners.isEmpty();
        if (cache == null || cacheVersion != Store.version && !watched || Store.WRITE.isHeldByCurrentThread()) {
            refresh();
        }
        return cache;
    }

    /** Reads the query again. */
    private synchronized List<E> refresh() {
        cacheVersion = Store.version;
        cache = query.get();
        return cache;
    }

    @Override
    public E get(int index) {
        return list().get(index);
    }

    @Override
    public int size() {
        return list().size();
    }

    /** Iterates over a snapshot, as Realm does, so a loop may change what the query matches. */
    @Override
    public java.util.Iterator<E> iterator() {
        return new ArrayList<>(list()).iterator();
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(size() - 1);
    }

    /** A query over the current elements of these results. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(list()));
    }

    public RealmResults<E> sort(String field) {
        return where().sort(field, Sort.ASCENDING).findAll();
    }

    public RealmResults<E> sort(String field, Sort order) {
        return where().sort(field, order).findAll();
    }

    /** Deletes every object of these results from the store. */
    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(list());
        Store.delete(all);
        return !all.isEmpty();
    }

    public boolean isValid() {
        return true;
    }

    /** True: queries run at once, also the ones asked for asynchronously. */
    public boolean isLoaded() {
        return true;
    }

    /**
     * Calls listener on this thread's looper after each commit that changed these results; results
     * of findAllAsync first report their initial state.
     */
    public void addChangeListener(OrderedCollectionListener<RealmResults<E>> listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
            looper = Looper.myLooper();
            delivered = new ArrayList<>(list());
            prints = prints(delivered);
            synchronized (Store.RESULTS) {
                Store.RESULTS.add(new WeakReference<>(this));
            }
            if (async) {
                Store.post(looper, () -> {
                    for (OrderedCollectionListener<RealmResults<E>> l : new ArrayList<>(listeners)) {
                        l.onChange(this, new OrderedCollectionChangeSet(OrderedCollectionChangeSet.State.INITIAL,
                                new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                    }
                });
            }
        }
        listeners.add(listener);
    }

    public void removeChangeListener(OrderedCollectionListener<RealmResults<E>> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void removeAllChangeListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    private static <E> List<List<Object>> prints(List<E> l) {
        List<List<Object>> out = new ArrayList<>();
        for (E e : l) {
            out.add(Store.print(e, 0));
        }
        return out;
    }

    /**
     * Compares the list as last reported with the list now. Elements kept in the same order are the
     * longest increasing run of their old positions; the others count as deleted and inserted.
     */
    void deliver() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        if (looper != null && looper.isCurrentThread()) {
            refresh();
        }
        Store.post(looper, () -> {
            List<E> now = new ArrayList<>(refresh());
            List<List<Object>> nowPrints = prints(now);
            Map<Object, Integer> oldPos = new IdentityHashMap<>();
            for (int i = 0; i < delivered.size(); i++) {
                oldPos.putIfAbsent(delivered.get(i), i);
            }
            int[] olds = new int[now.size()];
            int[] tails = new int[now.size() + 1];
            int[] prev = new int[now.size()];
            int len = 0;
            for (int i = 0; i < now.size(); i++) {
                Integer o = oldPos.get(now.get(i));
                olds[i] = o == null ? -1 : o;
                if (o == null) {
                    continue;
                }
                int lo = 0;
                int hi = len;
                while (lo < hi) {
                    int mid = (lo + hi) / 2;
                    if (olds[tails[mid]] < o) {
                        lo = mid + 1;
                    } else {
                        hi = mid;
                    }
                }
                prev[i] = lo > 0 ? tails[lo - 1] : -1;
                tails[lo] = i;
                if (lo == len) {
                    len++;
                }
            }
            boolean[] kept = new boolean[now.size()];
            boolean[] keptOld = new boolean[delivered.size()];
            for (int i = len > 0 ? tails[len - 1] : -1; i >= 0; i = prev[i]) {
                kept[i] = true;
                keptOld[olds[i]] = true;
            }
            List<Integer> del = new ArrayList<>();
            List<Integer> ins = new ArrayList<>();
            List<Integer> chg = new ArrayList<>();
            for (int i = 0; i < delivered.size(); i++) {
                if (!keptOld[i]) {
                    del.add(i);
                }
            }
            for (int i = 0; i < now.size(); i++) {
                if (!kept[i]) {
                    ins.add(i);
                } else if (!nowPrints.get(i).equals(prints.get(olds[i]))) {
                    chg.add(i);
                }
            }
            delivered = now;
            prints = nowPrints;
            OrderedCollectionChangeSet changes = new OrderedCollectionChangeSet(OrderedCollectionChangeSet.State.UPDATE, del, ins, chg);
            if (!changes.isEmpty()) {
                for (OrderedCollectionListener<RealmResults<E>> l : new ArrayList<>(listeners)) {
                    l.onChange(this, changes);
                }
            }
        });
    }
}
