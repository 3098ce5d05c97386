/*
 * Reports how much of a transfer request is done, as transferred out of total.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(TransferRequest request, long transferred, long total);
}
