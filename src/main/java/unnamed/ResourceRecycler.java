package unnamed;

import com.bumptech.glide.load.engine.Resource;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Recycles resources, posting them to the main thread when a recycle is already running or when asked to.
 */
public class ResourceRecycler {

  public final Handler b = new Handler(Looper.getMainLooper(), new a());
  /**
   * True while a recycle runs directly from a(); a nested call sees it and defers instead.
   */
  public boolean a;

  public synchronized void a(Resource<?> resource, boolean forceNextFrame) {
    // A recycle that calls back into this method is queued as message 1 instead of running nested.
    // The lock does not block this, because synchronized is reentrant on the same thread.
    if (a || forceNextFrame) {
      // Defer to a later message on the main looper instead of recycling re-entrantly
      b.obtainMessage(1, resource).sendToTarget();
    } else {
      a = true;
      resource.recycle();
      a = false;
    }
  }

  public static final class a implements Handler.Callback {
    @Override
    public boolean handleMessage(Message message) {
      // Other message codes return false, leaving them to the handler's default handling.
      if (message.what == 1) {
        Resource<?> resource = (Resource<?>) message.obj;
        resource.recycle();
        return true;
      }
      return false;
    }
  }
}
