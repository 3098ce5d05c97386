package unnamed;

/**
 * Told by a list adapter whether its list is empty, so the host can swap the list and the empty
 * view.
 */
public interface EmptyStateListener {

    void onEmpty();

    void onNotEmpty();
}
