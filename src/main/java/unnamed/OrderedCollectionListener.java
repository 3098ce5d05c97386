/*
 * Callback receiving a collection together with the Realm change set describing it.
 */
package unnamed;

import io.realm.OrderedCollectionChangeSet;

public interface OrderedCollectionListener<T> {
    void onChange(T collection, OrderedCollectionChangeSet changeSet);
}
