// Stand-in for io.realm.RealmList (Realm Java): a model's list field. Once its owner is stored, the
// list is managed: objects added to it are stored too (updating the stored one with the same key).
package io.realm;

import io.realm.internal.OsList;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
    final List<E> items = new ArrayList<>();
    boolean managed;

    public RealmList() {
    }

    /** Used by the generated proxies only, which the in-memory store never creates. */
    public RealmList(Class<E> clazz, OsList list, BaseRealm realm) {
        throw new UnsupportedOperationException("no native Realm");
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        E old = items.set(index, managed ? Store.manage(element, true) : element);
        changed();
        return old;
    }

    @Override
    public void add(int index, E element) {
        items.add(index, managed ? Store.manage(element, true) : element);
        changed();
    }

    @Override
    public E remove(int index) {
        E old = items.remove(index);
        changed();
        return old;
    }

    private void changed() {
        if (managed) {
            Store.version++;
        }
    }

    /** The first element; throws when the list is empty. */
    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return items.get(0);
    }

    public E last() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return items.get(items.size() - 1);
    }

    /** A query over the current elements of this list. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(items));
    }

    public RealmResults<E> sort(String field) {
        return where().sort(field, Sort.ASCENDING).findAll();
    }

    public RealmResults<E> sort(String field, Sort order) {
        return where().sort(field, order).findAll();
    }

    /** Deletes every element from the store, which also empties this list. */
    public boolean deleteAllFromRealm() {
        int n = items.size();
        Store.delete(new ArrayList<>(items));
        items.clear();
        return n > 0;
    }

    public boolean isValid() {
        return true;
    }

    public boolean isManaged() {
        return managed;
    }
}
