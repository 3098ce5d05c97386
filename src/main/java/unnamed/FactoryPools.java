/*
 * Builds object pools on top of androidx Pools. FactoryPool wraps an underlying pool: acquire
 * creates a new object through a Factory when the pool is empty, and release runs a Resetter
 * before handing the object back. For objects that implement Poolable, the StateVerifier is marked
 * recycled on release and not recycled on acquire. createThreadSafe wraps a SynchronizedPool with
 * a no-op reset. createListPool gives synchronized pools of ArrayLists that are cleared on
 * release, with room for 20 by default.
 */
package unnamed;

import com.bumptech.glide.util.pool.StateVerifier;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

    public static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // Do nothing.
        }
    };

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> wrap(
            @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        return wrapWithResetter(pool, factory, FactoryPools.<T>noOpResetter());
    }

    @NonNull
    public static <T> Pools.Pool<T> wrapWithResetter(
            @NonNull Pools.Pool<T> pool,
            @NonNull Factory<T> factory,
            @NonNull Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * The unchecked cast is harmless because NOOP_RESETTER ignores its argument, so one instance
     * serves every T.
     */
    @NonNull
    public static <T> Resetter<T> noOpResetter() {
        //noinspection unchecked
        return (Resetter<T>) NOOP_RESETTER;
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> createThreadSafe(
            final int size, @NonNull Factory<T> factory) {
        return wrap(new Pools.SynchronizedPool<T>(size), factory);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool() {
        return createListPool(20);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> createListPool(final int size) {
        return wrapWithResetter(new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                }, new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Clearing keeps the list's capacity while making sure an acquired list
                        // starts empty.
                        object.clear();
                    }
                });
    }

    public static final class FactoryPool<T> implements Pools.Pool<T> {

        public final Pools.Pool<T> pool;

        public final Factory<T> factory;

        public final Resetter<T> resetter;

        public FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                    @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                // An empty pool is not an error: a fresh object comes from the factory, and it is
                // logged only when VERBOSE logging is on for the "FactoryPools" tag.
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true /*isRecycled*/);
            }
            // The reset runs before the object goes back. If the underlying pool is full, release
            // returns false and the object, already reset and marked recycled, is not kept.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Poolable {
        @NonNull
        StateVerifier getStateVerifier();
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(@NonNull T object);
    }
}
