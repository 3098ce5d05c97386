package unnamed;

/**
 * Default handling of the error and result events of ActionCallbacks.ActionListener: nothing.
 */
public final class ActionListenerDefaults {

    public static void onError(ActionCallbacks.ActionListener listener, int code, String message) {
    }

    public static void onResult(ActionCallbacks.ActionListener listener, String value, boolean success) {
    }
}
