/*
 * Shows Glide load results in an ImageView and keeps any Animatable result running in step with
 * the lifecycle. onResourceReady lets a transition show the resource, or stores it through
 * setResourceInternal, which calls the subclass's setResource and then records and starts the
 * resource if it is Animatable. The load-started, failed and cleared callbacks drop the current
 * resource and show the given drawable instead. onStart and onStop restart or stop the animatable
 * that was recorded.
 */
package unnamed;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.ImageViewTarget;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AnimatableImageViewTarget<Z> extends ImageViewTarget<Z>
    implements Transition.ViewAdapter {

    public AnimatableImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
        // transition() returns true when the transition has taken over showing the resource
        // through this ViewAdapter. A null transition counts as not animated.
        boolean isAnimated = transition != null && transition.transition(resource, this);
        if (!isAnimated) {
            setResourceInternal(resource);
        } else {
            // The transition already shows the resource, so setResource is skipped and only the
            // animatable reference is refreshed and started.
            maybeUpdateAnimatable(resource);
        }
    }

    /**
     * Subclasses put the resource into the view. It is called with null when a load starts, fails
     * or is cleared.
     */
    public abstract void setResource(@Nullable Z resource);

    @Override
    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // Clearing first lets the subclass reset and drops the animatable. setDrawable then shows
        // the error drawable, which may itself be null.
        setResourceInternal(null);
        setDrawable(errorDrawable);
    }

    @Nullable
    @Override
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        setResourceInternal(null);
        setDrawable(placeholder);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        // Stops the running animation before setResourceInternal(null) drops the reference to it.
        if (animatable != null) {
            animatable.stop();
        }
        setResourceInternal(null);
        setDrawable(placeholder);
    }

    /**
     * Order matters: the view is updated first, then the animatable is recorded and started. A
     * null or non-Animatable resource leaves the field null.
     */
    public final void setResourceInternal(@Nullable Z resource) {
        setResource(resource);
        maybeUpdateAnimatable(resource);
    }

    public final void maybeUpdateAnimatable(@Nullable Z resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            animatable.start();
        } else {
            animatable = null;
        }
    }

    /**
     * The last resource that was Animatable, or null. It is written only by maybeUpdateAnimatable.
     */
    @Nullable
    public Animatable animatable;

    @Override
    public void onStart() {
        // A local copy makes the null check and the start call use the same reference.
        Animatable animatable = this.animatable;
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        Animatable animatable = this.animatable;
        if (animatable != null) {
            animatable.stop();
        }
    }

}
