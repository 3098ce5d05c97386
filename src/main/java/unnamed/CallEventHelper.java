package unnamed;

/**
 * Default handling of the optional listener events: each does nothing. Listeners pass themselves
 * as the source.
 */
public final class CallEventHelper {

    public static void dispatchAccountSelected(Object source, int position, String accountId) {
    }

    public static void dispatchOptionToggled(Object source, String option, boolean enabled) {
    }

    public static void notifyItemSelected(Object source, int position, String id) {
    }

    public static void notifyNameChanged(Object source, String name, boolean safe) {
    }

    public static void onError(Object source, int code, String message) {
    }

    public static void onItemClicked(Object source, int position, String value) {
    }

    public static void onItemTextAction(Object source, int position, String text) {
    }

    public static void onRequestError(Object source, int code, String message) {
    }

    public static void onResult(Object source, String text, boolean success) {
    }

    public static void onStatusMessage(Object source, String message, boolean changeView) {
    }

    public static void onTextSubmitted(Object source, String text, boolean checked) {
    }
}
