package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * The app's entry to Glide. Glide builds its request managers through GeneratedAppGlideModuleImpl,
 * so each one is an AppGlideRequestManager whose requests are BitmapThumbnailRequest builders.
 */
public final class GlideManager {

    /** Request manager tied to the lifecycle of the context (application, activity). */
    @NonNull
    public static AppGlideRequestManager with(@NonNull Context context) {
        return (AppGlideRequestManager) Glide.with(context);
    }

    @NonNull
    public static AppGlideRequestManager with(@NonNull Activity activity) {
        return (AppGlideRequestManager) Glide.with(activity);
    }

    @NonNull
    public static AppGlideRequestManager with(@NonNull FragmentActivity activity) {
        return (AppGlideRequestManager) Glide.with(activity);
    }

    /** Request manager of the fragment or activity that holds the view. */
    @NonNull
    public static AppGlideRequestManager with(@NonNull View view) {
        return (AppGlideRequestManager) Glide.with(view);
    }
}
