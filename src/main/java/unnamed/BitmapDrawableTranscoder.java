/*
 * Glide transcoder that turns a decoded Bitmap resource into a BitmapDrawable resource bound to
 * the given Resources. The constructor rejects null Resources up front. transcode ignores its
 * options and wraps the bitmap in a LazyBitmapDrawableResource, which creates the drawable only
 * when it is requested.
 */
package unnamed;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {

    public final Resources resources;

    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode,
                                              @NonNull Options options) {
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }

}
