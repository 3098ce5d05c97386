package unnamed;

/**
 * Receives a picked action for one row, with status messages and request errors on the side.
 */
public interface ActionListener {
    void onCallEvent(int update);

    void onStatusMessage(String message, boolean changeView);

    void onRequestError(int errCode, String errMsg);
}
