/*
 * Supplies Glide request builders of type BitmapThumbnailRequest for this app's RequestManager.
 * as() builds them directly. The asBitmap, asDrawable, asGif and load overrides call the
 * superclass, which in Glide builds its requests through as(), and then narrow the result with a
 * cast. Options passed to setRequestOptions are always stored as ThumbnailRequestOptions.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * A {@link RequestManager} whose requests are {@link BitmapThumbnailRequest} builders.
 */
public class AppGlideRequestManager extends RequestManager {
  /**
   * All four collaborators go unchanged to RequestManager.
   */
  public AppGlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                             @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @CheckResult
  @NonNull
  @Override
  public <ResourceType> BitmapThumbnailRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every typed builder starts here. glide and context are fields inherited from RequestManager.
    return new BitmapThumbnailRequest<>(glide, this, resourceClass, context);
  }

  @CheckResult
  @NonNull
  @Override
  public BitmapThumbnailRequest<Bitmap> asBitmap() {
    // The cast holds because RequestManager.asBitmap builds its request through as(), which is
    // overridden above.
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
  public BitmapThumbnailRequest<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
    // RequestManager.load starts from asDrawable(), so the builder it returns is a
    // BitmapThumbnailRequest too.
    return (BitmapThumbnailRequest<Drawable>) super.load(resourceId);
  }

  @CheckResult
  @NonNull
  @Override
  public BitmapThumbnailRequest<Drawable> load(@Nullable String string) {
    return (BitmapThumbnailRequest<Drawable>) super.load(string);
  }

  @Override
  public void setRequestOptions(@NonNull RequestOptions toSet) {
    // Options that are not ThumbnailRequestOptions yet are wrapped in them first
    if (toSet instanceof ThumbnailRequestOptions) {
      super.setRequestOptions(toSet);
    } else {
      // apply copies toSet's settings onto a new ThumbnailRequestOptions, so the stored options
      // carry them under the expected type.
      super.setRequestOptions(new ThumbnailRequestOptions().apply(toSet));
    }
  }
}
