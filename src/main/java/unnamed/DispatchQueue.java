/*
 * A worker thread with its own Looper that works as an Executor: runnables posted from any thread
 * run one at a time, in posting order, on this thread. The constructor starts the thread. run
 * creates the Handler and then opens readyLatch, and each post or cancel waits on that latch
 * first. Calls made right after construction therefore block briefly instead of finding a null
 * handler. Messages sent to the handler go to dispatchMessage.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class DispatchQueue extends Thread implements java.util.concurrent.Executor {

    public volatile Handler handler = null;
    public CountDownLatch readyLatch = new CountDownLatch(1);

    public DispatchQueue(String name) {
        super();
        setName(name);
        start();
    }

    // Hook for subclasses that handle messages sent to this queue's handler.
    public void dispatchMessage(Message message) {

    }

    /**
     * Removes pending posts of this exact Runnable instance; a run already in progress is not
     * stopped.
     */
    public void cancelRunnable(Runnable runnable) {
        try {
            readyLatch.await();
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            Log.e("AppDispatchQueue", "cancelRunnable: error", e);
        }
    }

    public void post(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    /** Runs the task on this queue's thread, like post. */
    @Override
    public void execute(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    public void postRunnable(Runnable runnable) {
        postRunnable(runnable, 0);
    }

    /**
     * A delay of zero or less posts immediately. If the wait is interrupted, the error is logged
     * and the runnable is dropped.
     */
    public void postRunnable(Runnable runnable, long delay) {
        try {
            readyLatch.await();
            if (delay <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delay);
            }
        } catch (Exception e) {
            Log.e("AppDispatchQueue", "postRunnable: error", e);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // The no-argument Handler binds to the Looper just prepared on this thread. That is why it
        // is created here and not in the constructor, which runs on the caller's thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dispatchMessage(msg);
            }
        };
        // Opened only after handler is assigned, so posting threads never see it null.
        readyLatch.countDown();
        Looper.loop();
    }
}
