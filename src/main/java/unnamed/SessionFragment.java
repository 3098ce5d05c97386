/*
 * Fragment that takes the shared ThemeManager instance as its sessionStore when constructed.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public class SessionFragment extends Fragment {

    public final ThemeManager sessionStore;

    public SessionFragment() {
        this.sessionStore = ThemeManager.getInstance();
    }

}
