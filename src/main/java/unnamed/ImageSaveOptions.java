/*
 * Holds settings for saving an image, with setters that return this for chaining. quality and
 * maxSize are clamped when set, and build decodes file as a bitmap whose requested width and
 * height are both maxSize.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import tj.takom.salom.utils.ImageUtils;

public class ImageSaveOptions {
    public File file;
    public String directory;
    public String fileName;
    public int maxSize = 1080;
    public int quality = 80;
    public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

    public ImageSaveOptions(Context context) {
        // Falls back to FileTransferManager's getMediaDir(0) when getExternalFilesDir returns
        // null, which happens when the app-specific pictures directory is unavailable.
        File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (file != null) {
            directory = file.getAbsolutePath();
        } else {
            directory = FileTransferManager.getInstance().getMediaDir(0).getAbsolutePath();
        }
        fileName = null;
    }

    public android.graphics.Bitmap build() {
        // file must be set first; maxSize caps both sides of the sampled decode.
        return ImageUtils.decodeSampledBitmap(file.getAbsolutePath(), maxSize, maxSize, true);
    }

    /**
     * Clamps into 0..100, so 150 becomes 100 and -5 becomes 0.
     */
    public ImageSaveOptions setQuality(int quality) {
        if (quality < 0) this.quality = 0;
        else if (quality > 100) this.quality = 100;
        else this.quality = quality;
        return this;
    }

    public ImageSaveOptions setFile(File file) {
        this.file = file;
        return this;
    }

    public ImageSaveOptions setMaxSize(int maxSize) {
        // Negative sizes become 0.
        this.maxSize = (maxSize < 0) ? 0 : maxSize;
        return this;
    }
}
