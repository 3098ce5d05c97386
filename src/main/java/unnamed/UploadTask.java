package unnamed;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import tj.takom.salom.app.AppApiInterface;

/**
 * Uploads one local file as the multipart part "file" by POST to the CDN base URL, on its own
 * thread. The server answers {"fileId": ...}; that id is what onComplete hands on.
 */
public class UploadTask {
    private static final String TAG = "UploadTask";
    private static final int MAX_RETRIES = 3;

    private final String path;
    private final String messageId;
    private final int mediaType;
    private UploadListener listener;
    private volatile Call<ResponseBody> call;
    private volatile boolean cancelled;
    private int retries;

    public interface UploadListener {
        void onComplete(UploadTask task, String res);

        void onError(UploadTask task);

        void onProgress(UploadTask task, long total, long uploaded);
    }

    public UploadTask(String path, String messageId, int mediaType) {
        this.path = path;
        this.messageId = messageId;
        this.mediaType = mediaType;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::upload, TAG).start();
    }

    private void upload() {
        String fileId = null;
        try {
            File file = new File(path);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ViewUtils.getFileExtensionFromName(path));
            FileUploadBody body = new FileUploadBody(file, type != null ? type : "application/octet-stream",
                    (total, uploaded) -> listener.onProgress(this, total, uploaded));
            call = FileTransferManager.getApiClient().create(AppApiInterface.class).uploadFile(ApiConstants.getCdnUrl(),
                    ApiRequests.buildHeaderMap(true, false), MultipartBody.Part.createFormData("file", file.getName(), body));
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful() && response.body() != null) {
                JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                if (json.has("fileId")) {
                    fileId = json.get("fileId").getAsString();
                }
            } else {
                Log.e(TAG, "upload: " + path + " HTTP " + response.code());
            }
        } catch (Exception e) {
            Log.e(TAG, "upload: " + path, e);
        }
        if (fileId != null && !cancelled) {
            listener.onComplete(this, fileId);
        } else {
            listener.onError(this);
        }
    }

    public void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Starts the upload again unless it was cancelled or has used its retries; true when it did.
     */
    public boolean canRetry() {
        if (cancelled || retries >= MAX_RETRIES) {
            return false;
        }
        retries++;
        start();
        return true;
    }

    public String getFileName() {
        return new File(path).getName();
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMessageId() {
        return messageId;
    }
}
