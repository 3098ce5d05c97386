package unnamed;

/**
 * Default handling of the item action and check events of ActionCallbacks.ActionListener: nothing.
 */
public final class ListenerHelper {

    public static void onItemAction(ActionCallbacks.ActionListener listener, int tag, String text) {
    }

    public static void onItemChecked(ActionCallbacks.ActionListener listener, String tag, boolean checked) {
    }
}
