package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import tj.takom.salom.app.AppApiInterface;

/**
 * Downloads one URL into dir/name by a streaming GET on its own thread, reporting progress as it
 * goes. The id is the download type the file was asked for (121 and 131 are avatars).
 */
public class FileDownloadTask {
    private static final String TAG = "FileDownloadTask";
    private static final int MAX_RETRIES = 3;

    private final String url;
    private final String label;
    private final int id;
    private final File dir;
    private final String name;
    private DownloadListener listener;
    private volatile Call<ResponseBody> call;
    private volatile int status;
    private volatile boolean stopped;
    private boolean cancelled;
    private int retries;

    public interface DownloadListener {
        void onProgress(FileDownloadTask task, long total, long loaded);

        void onError(FileDownloadTask task);

        void onComplete(FileDownloadTask task, File file);
    }

    public FileDownloadTask(String url, String label, int id, File dir, String name) {
        this.url = url;
        this.label = label;
        this.id = id;
        this.dir = dir;
        this.name = name;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the task started (getStatus() above 0) and runs the download on a new thread.
     */
    public void start() {
        status = 1;
        new Thread(this::download, TAG).start();
    }

    private void download() {
        File file = new File(dir, name);
        try {
            call = FileTransferManager.getApiClient().create(AppApiInterface.class).downloadFile(url, ApiRequests.buildHeaderMap(true, false));
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                long total = response.body().contentLength();
                long loaded = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while (!stopped && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        loaded += read;
                        if (total > 0) {
                            listener.onProgress(this, total, loaded);
                        }
                    }
                }
                if (!stopped) {
                    status = 2;
                    listener.onComplete(this, file);
                    return;
                }
            } else {
                Log.e(TAG, "download: " + url + " HTTP " + response.code());
            }
        } catch (Exception e) {
            Log.e(TAG, "download: " + url, e);
        }
        file.delete();
        if (!stopped) {
            listener.onError(this);
        }
    }

    /**
     * Stops the transfer; no callback follows.
     */
    public void cancel() {
        stopped = true;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Starts the download again unless it was stopped or has used its retries; true when it did.
     */
    public boolean retry() {
        if (stopped || retries >= MAX_RETRIES) {
            return false;
        }
        retries++;
        start();
        return true;
    }

    /**
     * 0 until started, 1 while running, 2 when done.
     */
    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The flag FileTransferManager sets when a request asks for this file again ahead of the
     * queue.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
