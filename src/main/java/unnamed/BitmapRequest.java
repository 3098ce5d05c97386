package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Glide's RequestBuilder as the app names it; BitmapThumbnailRequest is the builder the app's
 * request manager makes.
 */
public class BitmapRequest<T> extends RequestBuilder<T> {
    public BitmapRequest(@NonNull Glide glide, RequestManager requestManager, Class<T> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
