package unnamed;

import tj.takom.salom.widgets.dialpad.SearchEditTextLayout;

/**
 * Keeps the dialpad screen's search bar in step with the dialpad: the search is active while the
 * dialpad is up or digits are typed, and the bar is shown whenever the search is.
 */
public class SearchController {

    /** The host screen, asked about its state and told where the action bar goes. */
    public interface Callback {
        boolean canShowSearch();

        boolean hasDialedDigits();

        int getActionBarSize();

        void onHideOffsetChanged(int offset);
    }

    public final Callback callback;
    public final SearchEditTextLayout searchLayout;
    public boolean searchActive;

    public SearchController(Callback callback, SearchEditTextLayout searchLayout) {
        this.callback = callback;
        this.searchLayout = searchLayout;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void onDialpadShown() {
        update(callback.canShowSearch());
    }

    public void onDialpadHidden() {
        update(callback.hasDialedDigits());
    }

    private void update(boolean active) {
        searchActive = active;
        searchLayout.setVisibility(active ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        callback.onHideOffsetChanged(active ? 0 : callback.getActionBarSize());
    }
}
