/*
 * Image view that draws a circular progress indicator centred over its image. Five button
 * drawables, one per DrawableProgress value, are built once into a static array shared by all
 * instances. Each instance owns its own CircleProgress. onDraw paints the image first, then the
 * progress indicator in a scaled 40-unit square at the view's centre.
 */
package tj.takom.salom.widgets.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;

import unnamed.CircleProgress;

public class ChatImageView extends ImageView {

    public enum DrawableProgress {
        DOWNLOAD, CANCEL, PLAY, RELOAD, UPLOAD
    }

    /**
     * Indexed by DrawableProgress ordinal, so its length must match the enum's five values.
     */
    public static Drawable drawables[] = new Drawable[5];
    public CircleProgress radialProgress;

    public ChatImageView(Context context) {
        super(context);
        init();
    }

    public Drawable getProgressDrawable(DrawableProgress id) {
        // Fetching a drawable also switches on alpha animation for this view's progress indicator.
        radialProgress.setAnimateAlpha(true);
        return drawables[id.ordinal()];
    }

    public final void init() {
        // Only the DOWNLOAD slot is checked. The first view constructed fills all five slots, and
        // later views reuse them.
        if (drawables[DrawableProgress.DOWNLOAD.ordinal()] == null) {
            drawables[DrawableProgress.DOWNLOAD.ordinal()] = ImageUtils.createAvatarDrawable(AppController.scaleCeil(48), R.drawable.ic_load_button);
            drawables[DrawableProgress.CANCEL.ordinal()] = ImageUtils.createAvatarDrawable(AppController.scaleCeil(48), R.drawable.ic_cancel_button);
            drawables[DrawableProgress.PLAY.ordinal()] = ImageUtils.createAvatarDrawable(AppController.scaleCeil(48), R.drawable.ic_play_button);
            drawables[DrawableProgress.RELOAD.ordinal()] = ImageUtils.createAvatarDrawable(AppController.scaleCeil(48), R.drawable.ic_reload_button);
            drawables[DrawableProgress.UPLOAD.ordinal()] = ImageUtils.createAvatarDrawable(AppController.scaleCeil(48), R.drawable.ic_upload_button);
        }
        radialProgress = new CircleProgress(this);
    }

    public CircleProgress getRadialProgress() {
        return radialProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int size = AppController.scaleCeil(40.0F);
        // Example: if the view is 100 pixels wide and size scales to 40, left is 30, which centres
        // the square horizontally.
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;

        radialProgress.setBounds(left, top, size + left, size + top);

        // Drawn after super.onDraw so the indicator appears above the image.
        radialProgress.draw(canvas);
    }
}
