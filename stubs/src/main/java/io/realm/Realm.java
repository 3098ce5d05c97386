// Stand-in for io.realm.Realm (Realm Java): an instance over the one in-memory store (see Store).
// Write transactions take one process-wide lock; a commit notifies live results and objects.
package io.realm;

import android.content.Context;


public class Realm extends BaseRealm {
    private static RealmConfiguration defaultConfiguration;

    /** Runs a write transaction. */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    Realm(RealmConfiguration configuration) {
        super(configuration);
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static void removeDefaultConfiguration() {
        defaultConfiguration = null;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration != null ? defaultConfiguration : new RealmConfiguration.Builder().build());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(() -> Store.all(clazz));
    }

    /** Waits for the write lock, which one thread holds from begin to commit. */
    public void beginTransaction() {
        Store.WRITE.lock();
        Store.version++;
    }

    public void commitTransaction() {
        Store.version++;
        Store.WRITE.unlock();
        Store.committed();
    }

    /** Ends the write without notifying (plain objects can't be rolled back, so its writes stay). */
    public void cancelTransaction() {
        Store.WRITE.unlock();
    }

    /** Whether this thread holds the write lock. */
    public boolean isInTransaction() {
        return Store.WRITE.isHeldByCurrentThread();
    }

    /** Stores the object and what it links to; fails when its primary key is already stored. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return Store.manage(object, false);
    }

    /** Stores the object, or writes its values into the stored object with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return Store.manage(object, true);
    }

    public void insert(RealmModel object) {
        Store.manage(object, false);
    }

    public void deleteAll() {
        Store.delete(Store.all(RealmModel.class));
    }

    /**
     * Runs the transaction at once on this thread, then onSuccess; or onError with what it threw
     * (plain objects can't be rolled back, so writes made before the failure stay).
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            Store.WRITE.unlock();
            if (onError != null) {
                onError.onError(e);
            }
            return;
        }
        commitTransaction();
        if (onSuccess != null) {
            onSuccess.onSuccess();
        }
    }

    public void close() {
        closed = true;
    }
}
