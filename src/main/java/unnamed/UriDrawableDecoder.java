/*
 * Glide decoder that turns android.resource URIs into Bitmaps. It asks the DrawableLoader for a
 * Drawable at the requested size, then has BitmapTransforms convert that Drawable into a Bitmap
 * resource using the bitmap pool. A null result from the loader is passed on as null.
 */
package unnamed;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UriDrawableDecoder implements ResourceDecoder<Uri, Bitmap> {

    public final DrawableLoader drawableLoader;
    public final BitmapPool bitmapPool;

    public UriDrawableDecoder(DrawableLoader drawableLoader, BitmapPool bitmapPool) {
        this.drawableLoader = drawableLoader;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(@NonNull Uri uri, @NonNull Options options) {
        // Only android.resource URIs are accepted; any other scheme returns false so Glide uses
        // another decoder.
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme());
    }

    @Nullable
    @Override
    public Resource<Bitmap> decode(@NonNull Uri uri, int width, int height,
                                   @NonNull Options options) {
        // When the loader returns null, this decoder produced nothing and null is returned before
        // the conversion step.
        Resource<Drawable> result = drawableLoader.decode(uri, width, height, options);
        if (result == null) {
            return null;
        }

        Drawable drawable = result.get();
        return BitmapTransforms.convert(bitmapPool, drawable, width, height);
    }

}
