/*
 * Binds a listener to one request, url and destination. A click at a position is reported as
 * onItemDownloaded with those three values and the position. Selection and name-change events are
 * passed, with this callback, to CallEventHelper.
 */
package unnamed;

public final class DownloadProgressCallback implements SelectionHelper.ItemSelectionListener {
    public DownloadProgressCallback(Listener listener, Channel request, String url, String destination) {
        this.listener = listener;
        this.request = request;
        this.url = url;
        this.destination = destination;
    }

    @Override
    public void onItemSelected(int position, String callId) {
        CallEventHelper.notifyItemSelected(this, position, callId);
    }

    @Override
    public final void onItemClicked(int position) {
        listener.onItemDownloaded(request, url, destination, position);
    }

    @Override
    public void onNameChanged(String name, boolean safe) {
        CallEventHelper.notifyNameChanged(this, name, safe);
    }

    public final Listener listener;
    public final Channel request;
    public final String url;
    public final String destination;
}
