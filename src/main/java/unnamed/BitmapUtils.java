package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

import tj.takom.salom.utils.imagecropper.CropImageView;

/** Cropping side of the image cropper: cuts the crop window out of an image, scales and saves it. */
public final class BitmapUtils {
    /** A cropped bitmap and the sample size its source was decoded at. */
    public static final class CroppedBitmap {
        public final Bitmap bitmap;
        public final int sampleSize;

        public CroppedBitmap(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    /**
     * Decodes uri (orgWidth x orgHeight once rotated by degrees) at a sample size that still gives
     * reqWidth x reqHeight, then crops it to the points given in full-size coordinates.
     */
    public static CroppedBitmap cropBitmapFromUri(Context context, Uri uri, float[] points, int degrees, int orgWidth, int orgHeight,
                                                  boolean fixAspectRatio, int aspectRatioX, int aspectRatioY, int reqWidth, int reqHeight,
                                                  boolean flipHorizontally, boolean flipVertically) throws IOException {
        Rect rect = getRect(points, orgWidth, orgHeight, fixAspectRatio, aspectRatioX, aspectRatioY);
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0 && rect.width() / (sampleSize * 2) >= reqWidth && rect.height() / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap full = CropBitmapUtils.decode(context, uri, options);
        if (full == null) {
            throw new IOException("Failed to decode image: " + uri);
        }
        full = CropBitmapUtils.rotate(full, degrees);
        float[] scaled = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            scaled[i] = points[i] / sampleSize;
        }
        CroppedBitmap cropped = cropBitmap(full, scaled, 0, fixAspectRatio, aspectRatioX, aspectRatioY, flipHorizontally, flipVertically);
        if (cropped.bitmap != full) {
            full.recycle();
        }
        return new CroppedBitmap(cropped.bitmap, sampleSize);
    }

    /** Crops bitmap, turned by degrees first, to the bounds of points (x, y pairs). */
    public static CroppedBitmap cropBitmap(Bitmap bitmap, float[] points, int degrees, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY,
                                           boolean flipHorizontally, boolean flipVertically) {
        Bitmap source = CropBitmapUtils.rotate(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false), degrees);
        Rect rect = getRect(points, source.getWidth(), source.getHeight(), fixAspectRatio, aspectRatioX, aspectRatioY);
        Matrix matrix = new Matrix();
        matrix.setScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        Bitmap result = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
        if (result != source) {
            source.recycle();
        }
        return new CroppedBitmap(result, 1);
    }

    /** bitmap scaled to reqWidth x reqHeight as options say; the same bitmap for NONE or no size. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
        if (reqWidth <= 0 || reqHeight <= 0 || options == null || options == CropImageView.RequestSizeOptions.NONE) {
            return bitmap;
        }
        int width = reqWidth;
        int height = reqHeight;
        if (options == CropImageView.RequestSizeOptions.RESIZE_INSIDE) {
            float scale = Math.max(bitmap.getWidth() / (float) reqWidth, bitmap.getHeight() / (float) reqHeight);
            if (scale <= 1) {
                return bitmap;
            }
            width = Math.round(bitmap.getWidth() / scale);
            height = Math.round(bitmap.getHeight() / scale);
        }
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (resized != bitmap) {
            bitmap.recycle();
        }
        return resized;
    }

    /** Writes bitmap compressed to uri. */
    public static void writeBitmapToUri(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format, int quality) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("Cannot write to " + uri);
            }
            bitmap.compress(format, quality, out);
        }
    }

    /** Bounds of points clipped to the image, made to the aspect ratio when it is fixed. */
    static Rect getRect(float[] points, int width, int height, boolean fixAspectRatio, int aspectRatioX, int aspectRatioY) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
        for (int i = 0; i + 1 < points.length; i += 2) {
            left = Math.min(left, points[i]);
            right = Math.max(right, points[i]);
            top = Math.min(top, points[i + 1]);
            bottom = Math.max(bottom, points[i + 1]);
        }
        Rect rect = new Rect(Math.max(0, Math.round(left)), Math.max(0, Math.round(top)), Math.min(width, Math.round(right)), Math.min(height, Math.round(bottom)));
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (rect.width() > rect.height() * ratio) {
                rect.right = rect.left + Math.round(rect.height() * ratio);
            } else {
                rect.bottom = rect.top + Math.round(rect.width() / ratio);
            }
        }
        if (rect.width() <= 0 || rect.height() <= 0) {
            rect.set(0, 0, width, height);
        }
        return rect;
    }
}
