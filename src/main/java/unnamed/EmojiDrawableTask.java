/*
 * Loads an emoji's drawable off the UI thread and sets it on an image view, holding the view and
 * its context only weakly so the task never keeps them from being collected.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import tj.takom.salom.widgets.emoji.Emoji;

/**
 * <p>Asynchronously load a {@link Drawable} from an {@link Emoji}.</p>
 */
public final class EmojiDrawableTask extends AsyncTask<Emoji, Void, Drawable> {

  public final WeakReference<ImageView> imageViewRef;
  public final WeakReference<Context> contextRef;

  public EmojiDrawableTask(final ImageView imageView) {
    imageViewRef = new WeakReference<>(imageView);
    contextRef = new WeakReference<>(imageView.getContext());
  }

  @Override
  public Drawable doInBackground(Emoji... emojis) {
    final Context context = contextRef.get();
    // Only the first emoji is used; a collected context or a cancelled task yields null.
    if (null != context && !isCancelled()) {
      return emojis[0].getDrawable(context);
    }
    return null;
  }

  @Override
  public void onPostExecute(@Nullable final Drawable drawable) {
    // Null drawables and cancelled tasks leave the view unchanged.
    if (!isCancelled() && null != drawable) {
      final ImageView imageView = imageViewRef.get();
      if (imageView != null) {
        imageView.setImageDrawable(drawable);
      }
    }
  }
}
