package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import tj.takom.salom.utils.ImageUtils;

/** Makes the image Glide loads as the stand-in avatar of a name: its initials on a colour. */
public final class ImageUrlFactory {
    public static final class Builder {
        /** The 128 px initials avatar of name as a bitmap, a model Glide loads as it is. */
        public static Bitmap build(String name) {
            Drawable avatar = ImageUtils.createTextAvatar(name);
            Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            avatar.setBounds(0, 0, 128, 128);
            avatar.draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
