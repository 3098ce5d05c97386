package unnamed;

public interface ResultListener<T extends DataModel> {
    /**
     * It receives a model together with its DownloadProgress.
     */
    void onResult(T model, DownloadProgress downloadProgress);
}
