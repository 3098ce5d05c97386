package unnamed;

import java.util.ArrayList;

/**
 * What a list adapter reports to its host: taps, long presses, selection changes and the row
 * buttons. Hosts override only the events they handle.
 */
public interface AdapterListener {

    /**
     * A row was tapped; info is the row's title or section where the adapter has one.
     */
    default void onItemClick(Object item, int position, String info) {
    }

    default void onItemLongClick(Object item, int position) {
    }

    default void onItemSelected(Object item, int position) {
    }

    /**
     * The selection changed; items is the adapter's list of selected ids.
     */
    default void onSelectionChanged(ArrayList<String> items, Object item, boolean selected) {
    }

    /**
     * A row's own button was pressed (a call type, or a menu action).
     */
    default void onItemAction(Object item, int action) {
    }
}
