package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app's last visible activity stops (background) and when the first one
 * starts again (foreground). A stop caused by a configuration change does not count.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "ForegroundTracker";

    /** Gets the app's moves between foreground and background. */
    public interface ForegroundDetectorListener {
        void onBackground();

        void onForeground();
    }

    private static ForegroundTracker instance;

    private final CopyOnWriteArrayList<ForegroundDetectorListener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount = 0;
    private boolean changingConfigurations = false;

    /** The tracker registered with application on first call. */
    public static synchronized ForegroundTracker getInstance(Application application) {
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(ForegroundDetectorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundDetectorListener listener) {
        listeners.remove(listener);
    }

    public boolean isInBackground() {
        return startedCount <= 0;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (++startedCount == 1 && !changingConfigurations) {
            for (ForegroundDetectorListener listener : listeners) {
                listener.onForeground();
            }
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        changingConfigurations = activity.isChangingConfigurations();
        if (--startedCount == 0 && !changingConfigurations) {
            for (ForegroundDetectorListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
