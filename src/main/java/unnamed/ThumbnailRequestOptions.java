package unnamed;

import com.bumptech.glide.request.RequestOptions;

/** The request options type of AppGlideRequestManager; it keeps all of Glide's options. */
public final class ThumbnailRequestOptions extends RequestOptions {
}
