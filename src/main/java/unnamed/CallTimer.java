package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread at once and then every period until stopped.
 */
public class CallTimer {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable task;
    public long periodMs;
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            handler.postDelayed(this, periodMs);
        }
    };

    public CallTimer(Runnable task) {
        this.task = task;
    }

    /**
     * Starts ticking; a running timer starts over with the new period.
     */
    public void start(long periodMs) {
        this.periodMs = periodMs;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
