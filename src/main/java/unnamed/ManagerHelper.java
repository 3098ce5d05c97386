/*
 * Static entry points that return the app's Glide request manager. Each with overload passes its
 * Activity, Context, View or FragmentActivity to GlideManager.with and casts the result. Four more
 * names forward to the Context overload.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

public final class ManagerHelper {

	@NonNull
	public static AppGlideRequestManager with(@NonNull Activity activity){
		// The cast throws ClassCastException if GlideManager returns some other request manager
		// type.
		return (AppGlideRequestManager) GlideManager.with(activity);
	}

	@NonNull
	public static AppGlideRequestManager with(@NonNull Context context) {
		return (AppGlideRequestManager) GlideManager.with(context);
	}

	@NonNull
	public static AppGlideRequestManager with(@NonNull View view) {
		return (AppGlideRequestManager) GlideManager.with(view);
	}

	@NonNull
	public static AppGlideRequestManager with(@NonNull FragmentActivity fragmentActivity) {
		// For a FragmentActivity argument Java picks this overload over the Activity one, because
		// it is more specific.
		return (AppGlideRequestManager) GlideManager.with(fragmentActivity);
	}

	/** Same as {@link #with(Context)}. */
	@NonNull
	public static AppGlideRequestManager withContext(@NonNull Context context) {
		return with(context);
	}

	/** Same as {@link #with(Context)}. */
	@NonNull
	public static AppGlideRequestManager getRequestManager(@NonNull Context context) {
		return with(context);
	}

	/** Same as {@link #with(Context)}. */
	@NonNull
	public static AppGlideRequestManager forContext(@NonNull Context context) {
		return with(context);
	}

	/** Same as {@link #with(Context)}. */
	@NonNull
	public static AppGlideRequestManager requestManager(@NonNull Context context) {
		return with(context);
	}
}
