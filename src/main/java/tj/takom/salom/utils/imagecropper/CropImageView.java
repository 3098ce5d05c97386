package tj.takom.salom.utils.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import unnamed.CropImageTask;
import unnamed.ImageCropTask;

/**
 * Shows an image with a crop window over it. The window is dragged with a finger and, with a
 * fixed aspect ratio, stays square; saveCroppedImageAsync cuts it out of the full-size image.
 */
public class CropImageView extends View {
    public static final String TAG = "CropImageView";

    /** How the cropped image is scaled to the requested size. */
    public enum RequestSizeOptions { NONE, RESIZE_INSIDE, RESIZE_EXACT }

    /** Told when an image has loaded (error null) or failed to. */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** Told when a crop has finished; the result holds the saved Uri or the error. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropImageTask.CropResult result);
    }

    public Uri imageUri;
    public Bitmap bitmap;
    public int loadedSampleSize = 1;
    public int degreesRotated;
    public boolean fixAspectRatio = true;
    /** Crop window in the loaded bitmap's coordinates. */
    public final RectF cropRect = new RectF();
    public final Matrix imageMatrix = new Matrix();
    public final Paint overlayPaint = new Paint();
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float lastX;
    public float lastY;
    public OnSetImageUriCompleteListener loadListener;
    public OnCropImageCompleteListener cropListener;

    public CropImageView(Context context) {
        super(context);
        overlayPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        loadListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** With a fixed aspect ratio the crop window is square. */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    /** Loads uri off the main thread; onImageLoaded receives it. */
    public void setImageUriAsync(Uri uri) {
        new ImageCropTask(this, uri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Called by ImageCropTask with the loaded, EXIF-rotated image or its error. */
    public void onImageLoaded(ImageCropTask.CropResult result) {
        if (result.error == null) {
            imageUri = result.uri;
            bitmap = result.bitmap;
            loadedSampleSize = result.sampleSize;
            degreesRotated = result.rotationDegrees;
            resetCropRect();
        } else {
            Log.e(TAG, "onImageLoaded: " + result.error);
        }
        if (loadListener != null) {
            loadListener.onSetImageUriComplete(this, result.uri, result.error);
        }
    }

    /** Crops the window out of the full-size image and writes it to saveUri off the main thread. */
    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat format, int quality, int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (bitmap == null) {
            return;
        }
        float s = loadedSampleSize;
        float[] points = {cropRect.left * s, cropRect.top * s, cropRect.right * s, cropRect.top * s,
                cropRect.right * s, cropRect.bottom * s, cropRect.left * s, cropRect.bottom * s};
        new CropImageTask(this, imageUri, points, degreesRotated, bitmap.getWidth() * loadedSampleSize, bitmap.getHeight() * loadedSampleSize,
                fixAspectRatio, 1, 1, reqWidth, reqHeight, false, false, options, saveUri, format, quality)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Called by CropImageTask when the crop is done. */
    public void onCropComplete(CropImageTask.CropResult result) {
        if (cropListener != null) {
            cropListener.onCropImageComplete(this, result);
        }
    }

    /** The window becomes the largest centred square (or the whole image when the ratio is free). */
    public void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixAspectRatio) {
            float side = Math.min(w, h);
            cropRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        } else {
            cropRect.set(0, 0, w, h);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF window = new RectF();
        imageMatrix.mapRect(window, cropRect);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(window, Path.Direction.CW);
        canvas.drawPath(outside, overlayPaint);
        canvas.drawRect(window, borderPaint);
    }

    /** Dragging moves the crop window, kept inside the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
            dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
