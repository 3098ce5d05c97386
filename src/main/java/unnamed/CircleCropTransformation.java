/*
 * Glide bitmap transformation that crops a bitmap to a circle of the requested output size by
 * delegating to TransformationUtils.circleCrop.
 */
package unnamed;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * Crops a bitmap into a circle.
 */
public class CircleCropTransformation extends BitmapTransformation {
    private static final String ID =
            "com.bumptech.glide.load.resource.bitmap.CircleCrop.1";
    /**
     * These bytes are the transformation's whole contribution to the disk cache key, so cached
     * results depend only on this string.
     */
    public static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                            int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    /**
     * Every instance equals every other and shares one hash code, matching the fixed key bytes, so
     * Glide treats all of them as the same transformation.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleCropTransformation;
    }

    @Override
    public int hashCode() {
        return 1101716364;
    }
}
