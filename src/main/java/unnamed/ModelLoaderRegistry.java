/*
 * Keeps an ordered list of entries, each pairing a model class and a data class with a Glide
 * ModelLoaderFactory, and builds loaders from them. append adds entries at the end and insert with
 * append false adds at the front, so entries nearer the front come first in built results. build
 * and buildAll walk the entries that match by class assignability and call each factory with this
 * registry. alreadyUsedEntries marks entries that are in the middle of being built, so a factory
 * that asks the registry again skips its own entry. Several matches are combined into a
 * MultiModelLoader that shares throwableListPool.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.MultiModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pools;

import com.bumptech.glide.Registry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelLoaderRegistry {


    /**
     * Handles no model and builds no load data; build returns it when recursion left no usable
     * entry.
     */
    public static class EmptyModelLoader implements ModelLoader<Object, Object> {

        @Override
        @Nullable
        public LoadData<Object> buildLoadData(@NonNull Object model, int width, int height,
                                              @NonNull Options options) {
            return null;
        }

        @Override
        public boolean handles(@NonNull Object model) {
            return false;
        }
    }

    public static class MultiModelLoaderFactory {
        @NonNull
        public <Model, Data> MultiModelLoader<Model, Data> build(@NonNull List<ModelLoader<Model, Data>> modelLoaders,
                                                                 @NonNull Pools.Pool<List<Throwable>> throwableListPool) {
            return new MultiModelLoader<>(modelLoaders, throwableListPool);
        }
    }

    public static final MultiModelLoaderFactory DEFAULT_FACTORY = new MultiModelLoaderFactory();
    public static final ModelLoader<Object, Object> EMPTY_MODEL_LOADER = new EmptyModelLoader();

    public final MultiModelLoaderFactory multiModelLoaderFactory;
    public final List<Entry<?, ?>> entries = new ArrayList<>();
    /**
     * Holds the entries whose factories are building right now; any exception clears it, so a
     * failed build cannot leave entries skipped afterwards.
     */
    public final Set<Entry<?, ?>> alreadyUsedEntries = new HashSet<>();
    public final Pools.Pool<List<Throwable>> throwableListPool;

    public ModelLoaderRegistry(@NonNull Pools.Pool<List<Throwable>> throwableListPool) {
        this(throwableListPool, DEFAULT_FACTORY);
    }

    @VisibleForTesting
    public ModelLoaderRegistry(@NonNull Pools.Pool<List<Throwable>> throwableListPool, @NonNull MultiModelLoaderFactory multiModelLoaderFactory) {
        this.throwableListPool = throwableListPool;
        this.multiModelLoaderFactory = multiModelLoaderFactory;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static <Model, Data> ModelLoader<Model, Data> getEmptyModelLoader() {
        return (ModelLoader<Model, Data>) EMPTY_MODEL_LOADER;
    }

    public synchronized <Model, Data> void append(@NonNull Class<Model> modelClass, @NonNull Class<Data> dataClass,
                                                  @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        insert(modelClass, dataClass, factory, /*append=*/ true);
    }

    public final <Model, Data> void insert(
            @NonNull Class<Model> modelClass,
            @NonNull Class<Data> dataClass,
            @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory, boolean append) {
        Entry<Model, Data> entry = new Entry<>(modelClass, dataClass, factory);
        // With entries [A, B], inserting C with append false gives [C, A, B], and with append true
        // gives [A, B, C].
        entries.add(append ? entries.size() : 0, entry);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public final <Model, Data> ModelLoader<Model, Data> buildModelLoader(@NonNull Entry<?, ?> entry) {
        // The factory receives this registry so it can build nested loaders; its result passes
        // through Preconditions2.checkNotNull.
        return (ModelLoader<Model, Data>) Preconditions2.checkNotNull(entry.factory.build(this));
    }

    @NonNull
    public synchronized <Model, Data> ModelLoader<Model, Data> build(@NonNull Class<Model> modelClass,
                                                                     @NonNull Class<Data> dataClass) {
        try {
            List<ModelLoader<Model, Data>> loaders = new ArrayList<>();

            boolean ignoredAnyEntries = false;
            for (Entry<?, ?> entry : entries) {
                // Skip entries that are already being built to avoid endless recursion.
                if (alreadyUsedEntries.contains(entry)) {
                    ignoredAnyEntries = true;
                    continue;
                }
                if (entry.handles(modelClass, dataClass)) {

                    // The entry is marked before its factory runs and unmarked afterwards, so a
                    // nested build from that factory sees it as in use.
                    alreadyUsedEntries.add(entry);
                    loaders.add(this.<Model, Data>buildModelLoader(entry));
                    alreadyUsedEntries.remove(entry);
                }
            }

            // Two or more matches are merged into one loader, one match is returned directly, and
            // no match gives the empty loader if entries were skipped or an exception otherwise.
            if (loaders.size() > 1) {
                return multiModelLoaderFactory.build(loaders, throwableListPool);
            } else if (loaders.size() == 1) {
                return loaders.get(0);
            } else {
                // Entries skipped because of recursion yield an empty loader instead of an error.
                if (ignoredAnyEntries) {
                    return ModelLoaderRegistry.getEmptyModelLoader();
                } else {
                    throw new Registry.NoModelLoaderAvailableException(modelClass, dataClass);
                }
            }
        } catch (Throwable t) {
            // Nested calls unwind through here, so clearing every mark restores a usable state.
            alreadyUsedEntries.clear();
            throw t;
        }
    }

    @NonNull
    public synchronized <Model> List<ModelLoader<Model, ?>> buildAll(@NonNull Class<Model> modelClass) {
        try {
            List<ModelLoader<Model, ?>> loaders = new ArrayList<>();
            for (Entry<?, ?> entry : entries) {
                // Matches on the model class only and returns a possibly empty list instead of
                // throwing; entries that are in use are simply left out.
                if (!alreadyUsedEntries.contains(entry) && entry.handlesModel(modelClass)) {
                    alreadyUsedEntries.add(entry);
                    loaders.add(this.<Model, Object>buildModelLoader(entry));
                    alreadyUsedEntries.remove(entry);
                }
            }
            return loaders;
        } catch (Throwable t) {
            alreadyUsedEntries.clear();
            throw t;
        }
    }

    @NonNull
    public synchronized List<Class<?>> getDataClasses(@NonNull Class<?> modelClass) {
        List<Class<?>> result = new ArrayList<>();
        for (Entry<?, ?> entry : entries) {
            // Collects the distinct data classes in entry order; a data class seen again is not
            // added twice.
            if (!result.contains(entry.dataClass) && entry.handlesModel(modelClass)) {
                result.add(entry.dataClass);
            }
        }
        return result;
    }

    public static class Entry<Model, Data> {
        public final Class<Model> modelClass;
        public final Class<Data> dataClass;
        public final ModelLoaderFactory<? extends Model, ? extends Data> factory;

        public Entry(@NonNull Class<Model> modelClass,
                     @NonNull Class<Data> dataClass,
                     @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory) {
            this.modelClass = modelClass;
            this.dataClass = dataClass;
            this.factory = factory;
        }

        public boolean handles(@NonNull Class<?> modelClass, @NonNull Class<?> dataClass) {
            // The entry's classes must be supertypes of the requested ones: an entry for Object
            // models also handles String requests.
            return handlesModel(modelClass) && this.dataClass.isAssignableFrom(dataClass);
        }

        public boolean handlesModel(@NonNull Class<?> modelClass) {
            return this.modelClass.isAssignableFrom(modelClass);
        }
    }
}
