package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

/**
 * A {@link BaseRequestManager} whose requests are {@link BitmapThumbnailRequest} builders.
 */
public class AppGlideRequestManager extends BaseRequestManager {
  /**
   * Same arguments as the base class; this subclass only changes the request type.
   */
  public AppGlideRequestManager(@NonNull GlideManager glide, @NonNull Lifecycle2 lifecycle,
                             @NonNull TreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @CheckResult
  @NonNull
  @Override
  public <ResourceType> BitmapThumbnailRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // The typed overrides below cast their results, so they assume the base methods build requests
    // through as(). Otherwise they throw ClassCastException.
    return new BitmapThumbnailRequest<>(glide, this, resourceClass, context);
  }

  @CheckResult
  @NonNull
  @Override
  public BitmapThumbnailRequest<Bitmap> asBitmap() {
    // The cast only narrows the return type; loading behaviour stays the base class's.
    return (BitmapThumbnailRequest<Bitmap>) super.asBitmap();
  }

  @CheckResult
  @NonNull
  @Override
  public BitmapThumbnailRequest<Drawable> asDrawable() {
    return (BitmapThumbnailRequest<Drawable>) super.asDrawable();
  }

  @CheckResult
  @NonNull
  @Override
  public BitmapThumbnailRequest<GifDrawable> asGif() {
    return (BitmapThumbnailRequest<GifDrawable>) super.asGif();
  }

  @CheckResult
  @NonNull
  @Override
  public BitmapThumbnailRequest<Drawable> loadResource(@DrawableRes @Nullable @RawRes Integer resourceId) {
    return (BitmapThumbnailRequest<Drawable>) super.loadResource(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public BitmapThumbnailRequest<Drawable> loadPath(@Nullable String string) {
    return (BitmapThumbnailRequest<Drawable>) super.loadPath(string);
  }

  @Override
  public void setRequestOptions(@NonNull RequestOptions toSet) {
    // Options that are not ThumbnailRequestOptions yet are wrapped in them first
    if (toSet instanceof ThumbnailRequestOptions) {
      super.setRequestOptions(toSet);
    } else {
      // Applying toSet onto a fresh ThumbnailRequestOptions carries its settings over while giving
      // the subclass type.
      super.setRequestOptions(new ThumbnailRequestOptions().apply(toSet));
    }
  }
}
