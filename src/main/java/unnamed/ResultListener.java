package unnamed;

import io.realm.ObjectChangeSet;
import io.realm.RealmModel;

public interface ResultListener<T extends RealmModel> {
    /**
     * It receives a model together with its ObjectChangeSet.
     */
    void onResult(T model, ObjectChangeSet changeSet);
}
