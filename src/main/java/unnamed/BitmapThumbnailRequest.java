package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * The request builder of AppGlideRequestManager. Its overrides only narrow the return type, so a
 * chain keeps this type and can be stored or passed on as a thumbnail.
 */
@SuppressWarnings({"unchecked", "MethodDoesntCallSuperMethod"})
public class BitmapThumbnailRequest<T> extends BitmapRequest<T> {
    public BitmapThumbnailRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<T> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> load(@Nullable Object model) {
        return (BitmapThumbnailRequest<T>) super.load(model);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> load(@Nullable String string) {
        return (BitmapThumbnailRequest<T>) super.load(string);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> load(@Nullable Integer resourceId) {
        return (BitmapThumbnailRequest<T>) super.load(resourceId);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> load(@Nullable Uri uri) {
        return (BitmapThumbnailRequest<T>) super.load(uri);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> load(@Nullable File file) {
        return (BitmapThumbnailRequest<T>) super.load(file);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> load(@Nullable Bitmap bitmap) {
        return (BitmapThumbnailRequest<T>) super.load(bitmap);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> load(@Nullable Drawable drawable) {
        return (BitmapThumbnailRequest<T>) super.load(drawable);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> transform(@NonNull Transformation<Bitmap> transformation) {
        return (BitmapThumbnailRequest<T>) super.transform(transformation);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (BitmapThumbnailRequest<T>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> placeholder(int resourceId) {
        return (BitmapThumbnailRequest<T>) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> placeholder(@Nullable Drawable drawable) {
        return (BitmapThumbnailRequest<T>) super.placeholder(drawable);
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> centerCrop() {
        return (BitmapThumbnailRequest<T>) super.centerCrop();
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> circleCrop() {
        return (BitmapThumbnailRequest<T>) super.circleCrop();
    }

    @NonNull
    @Override
    public BitmapThumbnailRequest<T> thumbnail(@Nullable RequestBuilder<T> thumbnailRequest) {
        return (BitmapThumbnailRequest<T>) super.thumbnail(thumbnailRequest);
    }

    @Override
    public BitmapThumbnailRequest<T> clone() {
        return (BitmapThumbnailRequest<T>) super.clone();
    }
}
