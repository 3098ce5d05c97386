/*
 * Glide disk cache factory that asks its DirectoryProvider for a folder, creates the folder if
 * needed, and wraps it in a DiskLruCacheWrapper limited to maxSize.
 */
package unnamed;

import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.DiskCache;
import java.io.File;

public class DiskCacheFactory implements DiskCache.Factory {

    public final long maxSize;
    public final DirectoryProvider directoryProvider;

    public DiskCacheFactory(DirectoryProvider directoryProvider, long maxSize) {
        this.maxSize = maxSize;
        this.directoryProvider = directoryProvider;
    }


    public interface DirectoryProvider {
        File getDirectory();
    }

    @Override
    public DiskCache build() {
        File cacheDir = directoryProvider.getDirectory();

        // Returns null instead of a cache when there is no directory or when a missing directory
        // cannot be created.
        if (cacheDir == null) {
            return null;
        }

        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            return null;
        }

        return DiskLruCacheWrapper.create(cacheDir, maxSize);
    }
}
