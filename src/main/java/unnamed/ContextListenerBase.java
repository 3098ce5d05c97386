/*
 * Listener base with a no-op onAttach and isEnabled fixed at true; subclasses override either one.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class ContextListenerBase extends ListenerBase implements ContextListener {
    @Override
    public void onAttach(@NonNull Context context, @NonNull RequestInfo requestInfo) {
    }

    public boolean isEnabled() {
        return true;
    }

}
