/*
 * Lets a Drawable transition factory be used for Bitmap loads; the Bitmap handed in is returned
 * unchanged as the bitmap the wrapped transition works on.
 */
package unnamed;

import com.bumptech.glide.request.transition.TransitionFactory;
import com.bumptech.glide.request.transition.BitmapContainerTransitionFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class BitmapIdentityTransform extends BitmapContainerTransitionFactory<Bitmap> {

    public BitmapIdentityTransform(@NonNull TransitionFactory<Drawable> wrapped) {
        super(wrapped);
    }

    @NonNull
    @Override
    public Bitmap getBitmap(@NonNull Bitmap bitmap) {
        return bitmap;
    }
}
