package unnamed;

/**
 * What a FileTransferManager.FileEventListener does with progress by default: nothing. Screens
 * that show no progress bar hand their progress events here.
 */
public final class ProgressNotifier {
    private ProgressNotifier() {
    }

    public static void notifyDownloadProgress(FileTransferManager.FileEventListener listener, String id, long loaded, long total) {
    }

    public static void notifyUploadProgress(FileTransferManager.FileEventListener listener, String id, long loaded, long total) {
    }
}
