/*
 * Queues, throttles and tracks file downloads and uploads, and keeps the map of local media
 * directories they are written to. Public entry points post work to the single taskExecutor queue.
 * All changes to the lane queues and active counters happen inside those posted runnables. Each
 * download or upload gets a listener whose callbacks update the shared progressMap, forward events
 * to the optional FileEventListener, and post observer updates and chat-state updates to the main
 * thread. Media directories are rebuilt on stageQueue at construction and whenever a storage
 * broadcast arrives, then published to mediaDirs on the main thread.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;

/**
 * Process-wide manager reached through getInstance(). The lane lists, active counters and task
 * maps below are meant to be touched only from runnables posted to taskExecutor. The observer maps
 * are touched from the main thread.
 */
public class FileTransferManager {
    /**
     * Volatile so the double-checked locking in getInstance() never hands out a partly built
     * object.
     */
    public static volatile FileTransferManager instance;

    /**
     * Shared static builder; getApiClient() adds pinning and timeouts to it before building the
     * only Retrofit client.
     */
    public static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    public static Retrofit apiClient;

    /**
     * Media directory key to directory, as filled by buildMediaDirs(). It stays null until the
     * first rebuild is published, and getMediaDir() falls back to the cache directory in that
     * window.
     */
    public HashMap<Integer, File> mediaDirs = null;
    /**
     * Single app-level listener, called directly on whatever thread the transfer callback or
     * taskExecutor runs on, not on the main thread.
     */
    public FileEventListener listener = null;

    /**
     * Serial queue that owns every change to the pending lists, active counters and the
     * downloadTasks and uploadTasks registries.
     */
    public volatile DispatchQueue taskExecutor = new DispatchQueue("fileUploadQueue");
    /**
     * Uploads waiting for their lane; each upload lane runs at most one task at a time when
     * started normally.
     */
    public LinkedList<UploadTask> pendingUploads = new LinkedList<>();
    public LinkedList<UploadTask> pendingPriorityUploads = new LinkedList<>();
    /**
     * Download lanes are chosen by media target: target 1 uses the priority lane, target 0 the
     * special lane, and everything else the regular lane.
     */
    public LinkedList<FileDownloadTask> pendingDownloads = new LinkedList<>();
    public LinkedList<FileDownloadTask> pendingPriorityDownloads = new LinkedList<>();
    public LinkedList<FileDownloadTask> pendingSpecialDownloads = new LinkedList<>();

    /**
     * Upload tasks keyed by local path; a path already present makes startUpload() ignore a repeat
     * request.
     */
    public ConcurrentHashMap<String, UploadTask> uploadTasks = new ConcurrentHashMap<>();
    /**
     * Download tasks keyed by full URL, covering both running and pending tasks; isCached() and
     * the dedup in startDownload() read it.
     */
    public ConcurrentHashMap<String, FileDownloadTask> downloadTasks = new ConcurrentHashMap<>();

    /**
     * Last reported percentage per URL or path, stored as the integer quotient of loaded * 100 /
     * total.
     */
    public ConcurrentHashMap<String, Float> progressMap = new ConcurrentHashMap<>();
    public long lastProgressTime = 0;

    public File galleryDir = null;
    /**
     * Running task counts per lane, raised when a task starts and lowered in checkDownloadQueue(),
     * cancelDownload() or the upload finish and failure handlers.
     */
    public int activeDownloads = 0;
    public int activePriorityDownloads = 0;
    public int activeSpecialDownloads = 0;
    public int activeUploads = 0;
    public int activePriorityUploads = 0;

    /**
     * Observers registered per transfer key, held weakly so a dropped view does not stay
     * registered. Cleared references are pruned in unregisterObserver().
     */
    public HashMap<String, ArrayList<WeakReference<TransferObserver>>> observers = new HashMap<>();
    /**
     * Observer tag to the key it is registered under, so an observer can be found and detached
     * without knowing its key.
     */
    public HashMap<Integer, String> observerTags = new HashMap<>();
    /**
     * True while an observer list is being iterated; addObserver() and unregisterObserver() defer
     * into the two pending collections instead of changing the map mid-loop.
     */
    public boolean paused = false;
    /**
     * Deferred adds, one per key, so a second deferred add for the same key replaces the first
     * before flushPendingObservers() runs.
     */
    public HashMap<String, TransferObserver> pendingObservers = new HashMap<>();
    public ArrayList<TransferObserver> pendingObserverList = new ArrayList<>();

    /**
     * Source for nextId(); not touched by any transfer path.
     */
    public int requestCounter = 0;
    /**
     * Double-checked locking: the unsynchronized read covers the common case, and the second read
     * inside the lock stops two threads from each creating an instance.
     */
    public static FileTransferManager getInstance() {
        FileTransferManager localInstance = instance;
        if (localInstance == null) {
            synchronized (FileTransferManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FileTransferManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Built lazily on first call and reused afterwards. The shared builder is only configured when
     * apiClient is still null.
     */
    public static Retrofit getApiClient() {
        // Three SHA-256 public-key pins are registered for the CDN host; a connection whose
        // certificate chain matches none of them fails.
        if (apiClient == null) {
            CertificatePinner certPinner = new CertificatePinner.Builder()
                    .add("files.chat-server.example", "sha256/WkZG0jIIFceQnuCNNAuQGbbPDID9mFKcNvYsYnzrsAs=")
                    .add("files.chat-server.example", "sha256/YLh1dUR9y6Kja30RrAn7JKnbQG/uEtLMkBgFF2Fuihg=")
                    .add("files.chat-server.example", "sha256/Vjs8r4z+80wjNcr1YKepWQboSIRi63WsWXhIMN+eWys=")
                    .build();

            httpClientBuilder.certificatePinner(certPinner);
            // A 20 s connect timeout with 90 s read and write timeouts, leaving room for large
            // media bodies on slow links.
            httpClientBuilder.connectTimeout(20, TimeUnit.SECONDS);
            httpClientBuilder.writeTimeout(90, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(90, TimeUnit.SECONDS);
            // The base URL comes from ApiConstants.getCdnUrl(), the same prefix downloadFromUrl()
            // puts in front of relative paths.
            apiClient = new Retrofit.Builder().baseUrl(ApiConstants.getCdnUrl()).client(httpClientBuilder.build()).build();
        }
        return apiClient;
    }

    /**
     * Registers a storage-state receiver, makes sure the cache directory exists and holds a
     * .nomedia marker, then starts the first asynchronous media directory build.
     */
    public FileTransferManager() {
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        mediaFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Storage broadcasts carry a file: URI, so without this data scheme the filter would match
        // none of them.
        mediaFilter.addDataScheme("file");
        AppController.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("AppFileDownloadUpload", "onReceive: file system changed");
                Runnable r = this::onMediaChanged;
                // On unmount the rebuild is delayed by 1000 ms on the main thread, giving storage
                // time to settle; every other action rebuilds at once.
                if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
                    AppController.postToMainDelayed(r, 1000);
                } else {
                    r.run();
                }
            }

            // Only schedules a rebuild; the new map reaches mediaDirs later through
            // loadMediaDirs().
            private void onMediaChanged() {
                FileTransferManager.this.initMediaDirs();
            }
        }, mediaFilter);

        HashMap<Integer, File> map = new HashMap<>();
        File cacheDir = AppController.getCacheDirectory();
        if (!cacheDir.isDirectory()) {
            try {
                cacheDir.mkdirs();
            } catch (Exception e) {
                Log.e("AppFileDownloadUpload", "AppFileDownloadUpload: ", e);
            }
        }
        // The .nomedia marker tells the Android media scanner to skip cached files so they do not
        // show up in galleries.
        try {
            new File(cacheDir, ".nomedia").createNewFile();
        } catch (Exception e) {
            Log.e("AppFileDownloadUpload", "AppFileDownloadUpload: ", e);
        }
        map.put(4, cacheDir);
        initMediaDirs();
    }

    /**
     * The raw HashMap parameter accepts the map built by buildMediaDirs(); it runs on the main
     * thread through loadMediaDirs().
     */
    private void setMediaDirs(HashMap dirs) {
        mediaDirs = dirs;
    }

    /**
     * Builds the map on the calling stageQueue thread and swaps it in on the main thread, so the
     * file I/O stays off the main thread.
     */
    private void loadMediaDirs() {
        HashMap<Integer, File> map = buildMediaDirs();
        AppController.postToMain(() -> setMediaDirs(map));
    }

    /**
     * type is the download type given at enqueue time: 5 selects the priority lanes, 2 and 11 the
     * special lanes, anything else the regular lanes. A task that is not found in the pending queue is
     * taken to be running, so the matching active counter is decremented.
     */
    private void cancelDownload(String url, int type) {
        // Removing the registry entry first means a later startDownload() for the same URL creates
        // a fresh task instead of bumping this one.
        FileDownloadTask downloadTask = downloadTasks.remove(url);
        if (downloadTask != null) {
            Log.d("AppFileDownloadUpload", "cancelLoadFile: " + url);
            // Lanes are picked from the raw download type here, matching the type-to-target
            // mapping in startDownload(): type 5 maps to target 1 and types 2 and 11 map to target
            // 0.
            if (type == 5) {
                if (!pendingPriorityDownloads.remove(downloadTask)) {
                    activePriorityDownloads--;
                }
            } else if (type == 2 || type == 11) {
                if (!pendingSpecialDownloads.remove(downloadTask)) {
                    activeSpecialDownloads--;
                }
            } else if (!pendingDownloads.remove(downloadTask)) {
                activeDownloads--;
            }
            // The task is cancelled after the counters are settled, so any queue check it triggers
            // sees the freed slot.
            downloadTask.cancel();
        }
    }

    /**
     * Drops the task from both upload lanes and cancels it. The activeUploads counters are only
     * lowered later, in handleFinish() or handleFailure().
     */
    private void cancelUpload(String path) {
        UploadTask task = uploadTasks.get(path);
        if (task != null) {
            pendingUploads.remove(task);
            pendingPriorityUploads.remove(task);
            task.cancel();
        }
    }

    /**
     * Here type is a media target, not a download type: 1 selects the priority lane, 0 the special
     * lane, and anything else the regular lane. trigger is the URL of the task that ended.
     */
    private void checkDownloadQueue(String trigger, int type) {
        // Removing the finished URL frees it for a later request of the same file.
        FileDownloadTask completed = downloadTasks.remove(trigger);
        if (type == 1) {
            if (completed != null) {
                // A status above 0 is taken to mean the task had started, so its slot is released;
                // otherwise it was still pending and is only dropped from the lane.
                if (completed.getStatus() > 0) {
                    activePriorityDownloads--;
                } else {
                    pendingPriorityDownloads.remove(completed);
                }
            }
            while (!pendingPriorityDownloads.isEmpty()) {
                // A head task flagged by setCancelled(true) in startDownload() may start while up
                // to two others run. Example: with 2 active and a flagged head the limit is 3, so
                // it starts. With an unflagged head the lane waits until activeDownloads drops to
                // 0.
                int limit = pendingPriorityDownloads.get(0).isCancelled() ? 3 : 1;
                if (activePriorityDownloads >= limit) break;

                FileDownloadTask next = pendingPriorityDownloads.poll();
                // Tasks that already have a status or lack a URL are polled off and dropped
                // without taking a slot, and the loop moves on to the next head.
                if (next != null && next.getStatus() == 0 && next.getUrl() != null && !next.getUrl().isEmpty()) {
                    activePriorityDownloads++;
                    next.start();
                }
            }
        } else if (type == 0) {
            if (completed != null) {
                if (completed.getStatus() > 0) {
                    activeSpecialDownloads--;
                } else {
                    pendingSpecialDownloads.remove(completed);
                }
            }
            while (!pendingSpecialDownloads.isEmpty()) {
                int limit = pendingSpecialDownloads.get(0).isCancelled() ? 3 : 1;
                if (activeSpecialDownloads >= limit) break;

                FileDownloadTask next = pendingSpecialDownloads.poll();
                if (next != null && next.getStatus() == 0 && next.getUrl() != null && !next.getUrl().isEmpty()) {
                    activeSpecialDownloads++;
                    next.start();
                }
            }
        } else {
            if (completed != null) {
                if (completed.getStatus() > 0) {
                    activeDownloads--;
                } else {
                    pendingDownloads.remove(completed);
                }
            }
            while (!pendingDownloads.isEmpty()) {
                int limit = pendingDownloads.get(0).isCancelled() ? 3 : 1;
                if (activeDownloads >= limit) break;

                FileDownloadTask next = pendingDownloads.poll();
                if (next != null && next.getStatus() == 0 && next.getUrl() != null && !next.getUrl().isEmpty()) {
                    activeDownloads++;
                    next.start();
                }
            }
        }
    }

    /**
     * Normalises the request before queueing. Example: url "abc", empty ext and ext2 "_s" queue
     * the CDN prefix followed by "abc_s", saved with extension "jpg".
     */
    public void downloadFromUrl(String url, String label, String ext, int type, String ext2, boolean priority, boolean isVoice) {
        if (ext2 == null) {
            ext2 = "";
        }
        if (TextUtils.isEmpty(url)) {
            return;
        } else if (url.contains("tenor")) {
            enqueueLoad(url, label, type, ext, priority, isVoice, null);
        } else if (url.startsWith("http")) {
            enqueueLoad(url, label, type, TextUtils.isEmpty(ext) ? ViewUtils.getFileExtensionFromName(url) : ext, priority, isVoice, null);
        } else {
            // Relative paths with no extension default to "jpg"; ext2 is only appended to relative
            // paths.
            if (TextUtils.isEmpty(ext)) {
                ext = "jpg";
            }
            enqueueLoad(String.format("%s%s%s", ApiConstants.getCdnUrl(), url, ext2), label, type, ext, priority, isVoice, null);
        }
    }

    /**
     * Type 9 maps to the documents target, but isVoice is passed as true, so the file is written
     * to the cache directory under fileName. A new name is generated only when fileName is empty.
     */
    public void downloadToPath(String url, String label, String fileName, boolean priority) {
        enqueueLoad(url, label, 9, null, priority, true, fileName);
    }


    /**
     * Post-increment, so the first call returns 0.
     */
    public int nextId() {
        return requestCounter++;
    }

    /**
     * Runs on taskExecutor. Creates at most one task per URL, wires its callbacks, then starts it
     * or queues it in the lane chosen by its media target.
     */
    private void startDownload(String url, boolean front, int type, String extension, boolean isVoice, String fileName, String label) {
        FileDownloadTask existing = downloadTasks.get(url);
        // A repeat request never starts a second transfer. A front request flags the existing task
        // and moves it to the head of its lane; a normal repeat is ignored.
        if (existing != null) {
            if (front) {
                existing.setCancelled(true);
                LinkedList<FileDownloadTask> queue;
                if (type == 5) {
                    queue = pendingPriorityDownloads;
                } else if (type == 2 || type == 11) {
                    queue = pendingSpecialDownloads;
                } else {
                    queue = pendingDownloads;
                }
                if (queue != null) {
                    // An index of 0 is already at the head, and -1 means the task is running
                    // rather than queued, so neither case moves anything.
                    int idx = queue.indexOf(existing);
                    if (idx > 0) {
                        queue.remove(idx);
                        queue.add(0, existing);
                    }
                }
            }
            return;
        }
        Log.d("AppFileDownloadUpload", "loadFile: " + url);

        File cacheDir = getMediaDir(4);
        String ext;
        if (extension != null && !extension.equals("")) {
            ext = extension;
        } else {
            ext = ViewUtils.getFileExtensionFromName(url);
        }

        // Media directory keys: 0 images, 1 audios, 2 videos, 3 documents, 4 cache, 5 avatars
        int target;
        // Example: type 3 resolves to target 2, so the file goes to the videos directory and the
        // task takes the regular lane. Types 121 and 131 both resolve to target 5.
        if (type == 2) {
            target = 0;
        } else if (type == 3) {
            target = 2;
        } else if (type == 5) {
            target = 1;
        } else if (type == 9) {
            target = 3;
        } else if (type == 11) {
            target = 0;
        } else if (type == 121) {
            target = 5;
        } else if (type == 131) {
            target = 5;
        } else {
            target = 4;
        }

        // Voice downloads always go to the cache directory whatever their target.
        File dir = !isVoice ? getMediaDir(target) : cacheDir;
        String name = fileName;
        if (TextUtils.isEmpty(fileName)) {
            name = ViewUtils.generateFileName(type, ext);
        }
        // The task is created before the registry entry is added, but no other taskExecutor
        // runnable can see it until downloadTasks.put() below.
        FileDownloadTask task = new FileDownloadTask(url, label, type, dir, name);
        task.setListener(new FileDownloadTask.DownloadListener() {
            @Override
            public void onProgress(FileDownloadTask task, long total, long loaded) {
                if (FileTransferManager.this.listener != null) {
                    FileTransferManager.this.listener.onDownloadProgress(url, total, loaded);
                }
                // Observers are notified on the main thread, since the observer maps are only safe
                // to touch there.
                AppController.postToMain(() -> notifyProgress(url, total, loaded));

                // Integer division happens before the float conversion. Example: loaded 1 of total
                // 3 gives 33.0, and 199 of 200 gives 99.0.
                float progress = (loaded * 100L / total);
                FileTransferManager.this.progressMap.put(task.getUrl(), progress);
                long now = System.currentTimeMillis();
                if (FileTransferManager.this.lastProgressTime == 0 || FileTransferManager.this.lastProgressTime < now - 500) {
                    FileTransferManager.this.lastProgressTime = now;

                }
            }

            @Override
            public void onError(FileDownloadTask task) {
                Log.d("AppFileDownloadUpload", "failedDownloadingFile: " + task.getUrl());
                // When retry() returns true, the task is taken to be trying again itself, so the
                // lane slot and the observers are kept.
                if (task.retry()) {
                    return;
                }
                // Frees the slot with the media target, which is what checkDownloadQueue()
                // expects, not the raw type.
                FileTransferManager.this.requestQueueCheck(url, target);
                if (FileTransferManager.this.listener != null) {
                    FileTransferManager.this.listener.onDownloadFailed(url);
                }
                // Failure detaches every observer of this URL, so views must register again for a
                // new attempt.
                AppController.postToMain(() -> removeObservers(url));
                // Avatar downloads (getId() 121 or 131) are left out of the chat failure update;
                // all others report state 2 with no file.
                AppController.postToMain(() -> {
                    if (task.getId() != 121 && task.getId() != 131) {
                        ChatManager.getInstance().onFileReady(task.getLabel(), 2, null, isVoice);
                    }
                });
                FileTransferManager.this.progressMap.remove(task.getUrl());
            }

            @Override
            public void onComplete(FileDownloadTask task, File file) {
                Log.d("AppFileDownloadUpload", "finishDownloadingFile: " + task.getUrl());
                if (FileTransferManager.this.listener != null) {
                    FileTransferManager.this.listener.onDownloadFinished(url, file);
                }
                // finishObservers() also triggers the queue check, so the next pending download
                // starts only after the main thread has run this step.
                AppController.postToMain(() -> finishObservers(url, target));
                // Chat state is only updated when the file exists on disk. Avatar ids go to
                // onAvatarDownloaded, and everything else reports state 3 with the file.
                if (file != null && file.exists()) {
                    AppController.postToMain(() -> {
                        if (task.getId() == 121) {
                            ChatManager.getInstance().onAvatarDownloaded(121, task.getLabel(), file, isVoice);
                        } else if (task.getId() == 131) {
                            ChatManager.getInstance().onAvatarDownloaded(131, task.getLabel(), file, isVoice);
                        } else {
                            ChatManager.getInstance().onFileReady(task.getLabel(), 3, file, isVoice);
                        }
                    });
                }
                FileTransferManager.this.progressMap.remove(task.getUrl());
                // Runs on the main thread after the chat update has been posted, so both are
                // handled in posting order.
                AppController.postToMain(() -> maybeAddToGallery(isVoice, task, file));
            }

            // The file is scanned only when it is not voice, not an avatar, the save-to-gallery
            // preference is on, the name ends in .mp4 or .jpg, and it sits under galleryDir.
            private void maybeAddToGallery(boolean isVoice, FileDownloadTask downloadTask, File file) {
                if (!isVoice && downloadTask.getId() != 121 && downloadTask.getId() != 131 && AppController.getInstance().getBooleanPref("pref_save_to_gallery", false) && FileTransferManager.this.galleryDir != null && file != null && file.getPath() != null && (file.toString().endsWith(".mp4") || file.toString().endsWith(".jpg"))) {
                    if (file.toString().startsWith(FileTransferManager.this.galleryDir.toString())) {
                        ImageUtils.scanFile(file.toString());
                    }
                }
            }

            // Sets paused during the loop so observer callbacks that register or unregister
            // observers are deferred, then applies those deferred changes once iteration ends.
            private void notifyProgress(String key, long total, long loaded) {
                FileTransferManager.this.paused = true;
                ArrayList<WeakReference<TransferObserver>> list = FileTransferManager.this.observers.get(key);
                if (list != null) {
                    for (WeakReference<TransferObserver> ref : list) {
                        if (ref.get() != null) {
                            ref.get().onDownloadProgress(key, total, loaded);
                        }
                    }
                }
                FileTransferManager.this.paused = false;
                FileTransferManager.this.flushPendingObservers();
            }

            // Clears the tag index for each live observer before dropping the key's list, keeping
            // observerTags in step with observers.
            private void removeObservers(String key) {
                FileTransferManager.this.paused = true;
                ArrayList<WeakReference<TransferObserver>> list = FileTransferManager.this.observers.get(key);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        WeakReference<TransferObserver> ref = list.get(i);
                        if (ref.get() != null) {
                            FileTransferManager.this.observerTags.remove(ref.get().getObserverTag());
                        }
                    }
                    FileTransferManager.this.observers.remove(key);
                }
                FileTransferManager.this.paused = false;
                FileTransferManager.this.flushPendingObservers();
            }

            // Same cleanup as removeObservers(); it then asks taskExecutor to free the lane slot
            // and start the next download.
            private void finishObservers(String key, int type) {
                FileTransferManager.this.paused = true;
                ArrayList<WeakReference<TransferObserver>> list = FileTransferManager.this.observers.get(key);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        WeakReference<TransferObserver> ref = list.get(i);
                        if (ref.get() != null) {
                            FileTransferManager.this.observerTags.remove(ref.get().getObserverTag());
                        }
                    }
                    FileTransferManager.this.observers.remove(key);
                }
                FileTransferManager.this.paused = false;
                FileTransferManager.this.flushPendingObservers();
                FileTransferManager.this.requestQueueCheck(key, type);
            }
        });
        // Registered before the start decision, so a task held back by a full lane is still found
        // by dedup, isCached() and cancel.
        downloadTasks.put(url, task);
        // Front requests may start while up to two others in the lane are running. Example:
        // activeDownloads 2 with front true starts immediately, but with front false the task is
        // queued.
        int max = front ? 3 : 1;
        if (target == 1) {
            if (activePriorityDownloads < max) {
                if (task.getStatus() == 0 && task.getUrl() != null && !task.getUrl().isEmpty()) {
                    activePriorityDownloads++;
                    task.start();
                }
            } else if (front) {
                // Front requests go to the head of the lane so checkDownloadQueue() starts them
                // next.
                pendingPriorityDownloads.add(0, task);
            } else {
                pendingPriorityDownloads.add(task);
            }
        } else if (target == 0) {
            if (activeSpecialDownloads < max) {
                if (task.getStatus() == 0 && task.getUrl() != null && !task.getUrl().isEmpty()) {
                    activeSpecialDownloads++;
                    task.start();
                }
            } else if (front) {
                pendingSpecialDownloads.add(0, task);
            } else {
                pendingSpecialDownloads.add(task);
            }
        } else if (activeDownloads < max) {
            if (task.getStatus() == 0 && task.getUrl() != null && !task.getUrl().isEmpty()) {
                activeDownloads++;
                task.start();
            }
        } else if (front) {
            pendingDownloads.add(0, task);
        } else {
            pendingDownloads.add(task);
        }
    }

    /**
     * Runs on taskExecutor. Starts or queues one upload per path, with at most one active task per
     * lane once it is started here.
     */
    private void startUpload(String path, String p2, int type, boolean priority) {
        boolean exists = uploadTasks.containsKey(path);
        // A path still in uploadTasks, whether running or pending, is never uploaded twice at the
        // same time.
        if (exists) {
            return;
        }
        Log.d("AppFileDownloadUpload", "uploadFile: " + path);
        UploadTask task = new UploadTask(path, p2, type);
        uploadTasks.put(path, task);
        task.setListener(new UploadTask.UploadListener() {
            @Override
            public void onComplete(UploadTask task, String message) {
                Log.d("AppFileDownloadUpload", "finishUploadingFile: " + task.getFileName());
                // Completion and failure bookkeeping is moved onto taskExecutor so the counters
                // and lanes are changed only there.
                taskExecutor.post(() -> handleFinish(path, priority, message, task));
            }

            @Override
            public void onError(UploadTask task) {
                Log.d("AppFileDownloadUpload", "failedUploadingFile: " + task.getFileName());
                taskExecutor.post(() -> handleFailure(task, path, priority));
                // Progress cleanup runs on stageQueue, separate from the retry decision in
                // handleFailure(). The percentage is removed even if the task retries.
                AppController.stageQueue.post(() -> clearProgress(path));
            }

            @Override
            public void onProgress(UploadTask task, long total, long uploaded) {
                Log.d("AppFileDownloadUpload", "changedUploadProgress: t = " + total + " u =" + uploaded);
                if (listener != null) {
                    listener.onUploadProgress(path, total, uploaded);
                }
                // Observer callbacks are posted to the main thread, matching the download path.
                AppController.postToMain(() -> notifyProgress(path, total, uploaded));

                // Apply progress
                float progress = (uploaded * 100L / total);
                // Example: 512 of 2048 bytes stores 25.0; with integer division, 2047 of 2048
                // stores 99.0.
                FileTransferManager.this.progressMap.put(path, progress);
                long now = System.currentTimeMillis();
                if (lastProgressTime == 0 || lastProgressTime < now - 500) {
                    lastProgressTime = now;

                }
            }

            // Releases the lane slot and starts the next pending upload in the same lane, then
            // reports the server response to the listener, chat state and progress map.
            private void handleFinish(String key, boolean priority, String res, UploadTask task) {
                uploadTasks.remove(key);
                if (priority) {
                    activePriorityUploads--;
                    if (activePriorityUploads < 1) {
                        UploadTask next = pendingPriorityUploads.poll();
                        if (next != null) {
                            activePriorityUploads++;
                            next.start();
                        }
                    }
                } else {
                    activeUploads--;
                    if (activeUploads < 1) {
                        UploadTask next = pendingUploads.poll();
                        if (next != null) {
                            activeUploads++;
                            next.start();
                        }
                    }
                }

                if (listener != null) {
                    listener.onUploadFinished(key, res);
                }
                // Uploads of type 121 or 131 update the profile with the response; all others post
                // it against the message with state 3.
                AppController.postToMain(() -> {
                    if (task.getMediaType() == 121) {
                        ChatManager.getInstance().updateProfile(121, task.getMessageId(), res);
                    } else if (task.getMediaType() == 131) {
                        ChatManager.getInstance().updateProfile(131, task.getMessageId(), res);
                    } else {
                        ChatManager.getInstance().postUpdate(task.getMessageId(), res, 3);
                    }
                });
                // Cleared on stageQueue, the same queue used for the failure cleanup.
                AppController.stageQueue.post(() -> clearProgressEntry(key));
            }

            // Same paused/flush pattern as the download notifier, so observers may change
            // registrations from inside their callbacks.
            private void notifyProgress(String key, long total, long uploaded) {
                paused = true;
                ArrayList<WeakReference<TransferObserver>> list = observers.get(key);
                if (list != null) {
                    for (WeakReference<TransferObserver> ref : list) {
                        if (ref.get() != null) {
                            ref.get().onUploadProgress(key, total, uploaded);
                        }
                    }
                }
                paused = false;
                flushPendingObservers();
            }

            // On a final failure the task is unregistered, the listener is told, the next upload
            // in the lane is started and a failure state is posted.
            private void handleFailure(UploadTask task, String key, boolean priority) {
                // When canRetry() is true the task keeps its slot and its uploadTasks entry.
                if (task.canRetry()) {
                    return;
                }
                Log.d("AppFileDownloadUpload", "failedUploadingFile: try again = " + task.getFileName());
                uploadTasks.remove(key);
                if (listener != null) {
                    listener.onUploadFailed(key);
                }
                if (priority) {
                    activePriorityUploads--;
                    if (activePriorityUploads < 1) {
                        UploadTask next = pendingPriorityUploads.poll();
                        if (next != null) {
                            activePriorityUploads++;
                            next.start();
                        }
                    }
                } else {
                    activeUploads--;
                    if (activeUploads < 1) {
                        UploadTask next = pendingUploads.poll();
                        if (next != null) {
                            activeUploads++;
                            next.start();
                        }
                    }
                }
                // Profile uploads (121 or 131) post no failure state; others mark the message with
                // state 2 and no response.
                AppController.postToMain(() -> {
                    if (task.getMediaType() != 131 && task.getMediaType() != 121) {
                        ChatManager.getInstance().postUpdate(task.getMessageId(), null, 2);
                    }
                });
            }

            private void clearProgress(String key) {
                progressMap.remove(key);
            }

            private void clearProgressEntry(String key) {
                progressMap.remove(key);
            }
        });
        // Only one upload per lane runs at a time; later ones wait in FIFO order for
        // handleFinish() or handleFailure().
        if (priority) {
            if (activePriorityUploads < 1) {
                activePriorityUploads++;
                task.start();
            } else {
                pendingPriorityUploads.add(task);
            }
        } else if (activeUploads < 1) {
            activeUploads++;
            task.start();
        } else {
            pendingUploads.add(task);
        }
    }


    /**
     * Only posts the request, so callers on any thread never touch the lanes directly.
     */
    public final void enqueueLoad(String url, String label, int type, String extension, boolean front, boolean isVoice, String fileName) {
        taskExecutor.post(() -> startDownload(url, front, type, extension, isVoice, fileName, label));
    }

    /**
     * A key missing from the map falls back to the cache entry. Every map from buildMediaDirs()
     * holds key 4, so the fallback finds a directory, and a missing folder is recreated before
     * being returned.
     */
    public File getMediaDir(int type) {
        File dir;
        if (mediaDirs != null) {
            dir = mediaDirs.get(type);
            if (dir == null && type != 4) {
                dir = mediaDirs.get(4);
            }
            try {
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }
            } catch (Exception ignored) {
            }
        } else {
            // Before the first rebuild is published the cache directory is used for every key.
            dir = AppController.getCacheDirectory();
        }
        return dir;
    }

    /**
     * Blank or null paths are dropped before anything is queued.
     */
    public void enqueueUpload(String url, String msgId, int mediaType, boolean priority) {
        if (url != null && !url.trim().isEmpty()) {
            taskExecutor.post(() -> startUpload(url, msgId, mediaType, priority));
        }
    }

    /**
     * Blocks the calling thread until taskExecutor has run the lookup. The answer means a download
     * for the resolved URL is queued or running, not that a file exists on disk.
     */
    public boolean isCached(String url) {
        if (url == null) return false;
        String canonical = ApiConstants.resolveUrl(url);
        // The semaphore starts with no permits, so acquire() waits until checkDownloadExists()
        // releases one after writing the result.
        Semaphore sem = new Semaphore(0);
        boolean[] out = new boolean[1];
        taskExecutor.post(() -> checkDownloadExists(out, canonical, sem));
        try {
            // If the wait is interrupted the method returns whatever out[0] holds, which is false
            // unless the check already ran.
            sem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out[0];
    }

    private void checkDownloadExists(boolean[] out, String canonical, Semaphore sem) {
        out[0] = downloadTasks.containsKey(canonical);
        sem.release();
    }

    /**
     * Main-thread registration. Detaching the observer first keeps each observer under at most one
     * key.
     */
    public void addObserver(String key, TransferObserver observer) {
        if (key == null) return;
        // While an observer list is being iterated the request is stored instead, and
        // flushPendingObservers() replays it.
        if (paused) {
            pendingObservers.put(key, observer);
            return;
        }
        unregisterObserver(observer);
        ArrayList<WeakReference<TransferObserver>> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        list.add(new WeakReference<>(observer));
        // Observers are indexed by tag, so two observers sharing a tag overwrite each other's
        // entry here.
        observerTags.put(observer.getObserverTag(), key);
    }

    /**
     * Removes every reference to this observer under its registered key, pruning cleared weak
     * references on the way.
     */
    public void unregisterObserver(TransferObserver observer) {
        if (paused) {
            pendingObserverList.add(observer);
            return;
        }
        // An observer that was never registered, or was already cleared by a finish or failure,
        // has no key and is ignored.
        String key = observerTags.get(observer.getObserverTag());
        if (key != null) {
            ArrayList<WeakReference<TransferObserver>> list = observers.get(key);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    WeakReference<TransferObserver> ref = list.get(i);
                    // The index is stepped back after each removal so the element that shifts into
                    // slot i is checked too.
                    if (ref.get() == null || ref.get() == observer) {
                        list.remove(i);
                        i--;
                    }
                }
                // Empty lists are removed so observers.get() returning null always means nobody is
                // watching.
                if (list.isEmpty()) {
                    observers.remove(key);
                }
            }
            observerTags.remove(observer.getObserverTag());
        }
    }

    /**
     * Adds are replayed before removals, so a deferred unregister runs after a deferred add of the
     * same observer.
     */
    public final void flushPendingObservers() {
        // Called with paused already false, so addObserver() applies each entry at once instead of
        // deferring it again.
        for (Map.Entry<String, TransferObserver> entry : pendingObservers.entrySet()) {
            addObserver(entry.getKey(), entry.getValue());
        }
        pendingObservers.clear();
        for (TransferObserver obs : pendingObserverList) {
            unregisterObserver(obs);
        }
        pendingObserverList.clear();
    }

    public void setListener(FileEventListener listener) {
        this.listener = listener;
    }

    /**
     * Null URLs are ignored; other requests are handed to taskExecutor so the cancel sees a
     * consistent lane state.
     */
    public void cancelDownloadRequest(String url, int type) {
        if (url == null) {
            return;
        }
        taskExecutor.post(() -> cancelDownload(url, type));
    }

    public void cancelUploadRequest(String path) {
        taskExecutor.post(() -> cancelUpload(path));
    }

    /**
     * type must be a media target, as described at checkDownloadQueue().
     */
    public final void requestQueueCheck(String url, int type) {
        Log.d("AppFileDownloadUpload", "checkDownloadQueue: " + url);
        taskExecutor.post(() -> checkDownloadQueue(url, type));
    }

    /**
     * Only schedules the build on stageQueue; mediaDirs changes later, on the main thread.
     */
    public void initMediaDirs() {
        AppController.stageQueue.post(() -> loadMediaDirs());
    }

    /**
     * Returns key 4 (cache) in every case. Gallery subfolders are added only when external storage
     * is mounted, the folder can be created and the write test passes for that key.
     */
    public HashMap<Integer, File> buildMediaDirs() {
        HashMap<Integer, File> map = new HashMap<>();
        File cacheDir = AppController.getCacheDirectory();
        if (!cacheDir.isDirectory()) {
            try {
                cacheDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            File noMedia = new File(cacheDir, ".nomedia");
            noMedia.createNewFile();
        } catch (Exception e) {
            Log.e("AppFileDownloadUpload", "createMediaPaths: ", e);
        }
        // Added before any external-storage work, so the cache entry is present even if the code
        // below throws.
        map.put(4, cacheDir);
        try {
            String state = Environment.getExternalStorageState();
            // When storage is not mounted, galleryDir keeps its previous value and only the cache
            // entry is returned.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Assigned as a side effect; maybeAddToGallery() uses it to decide which downloads
                // to scan.
                galleryDir = new File(Environment.getExternalStorageDirectory(), "Salom");
                galleryDir.mkdirs();
                if (galleryDir.isDirectory()) {
                    File dir;
                    try {
                        File imagesDir = new File(galleryDir, String.format("%s Images", "Salom"));
                        imagesDir.mkdir();
                        // Each folder has its own try block, so a failure drops only that key and
                        // getMediaDir() then falls back to the cache.
                        if (imagesDir.isDirectory() && ViewUtils.testWriteAccess(cacheDir, imagesDir, 0)) {
                            map.put(0, imagesDir);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        File videosDir = new File(galleryDir, String.format("%s Videos", "Salom"));
                        videosDir.mkdir();
                        if (videosDir.isDirectory() && ViewUtils.testWriteAccess(cacheDir, videosDir, 2)) {
                            map.put(2, videosDir);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    try {
                        File audiosDir = new File(galleryDir, String.format("%s Audios", "Salom"));
                        audiosDir.mkdir();
                        if (audiosDir.isDirectory() && ViewUtils.testWriteAccess(cacheDir, audiosDir, 1)) {
                            // Audio, documents and avatars get a .nomedia marker so the media
                            // scanner skips them; images and videos are left visible.
                            File noMedia = new File(audiosDir, ".nomedia");
                            noMedia.createNewFile();
                            map.put(1, audiosDir);
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                    try {
                        dir = new File(galleryDir, String.format("%s Documents", "Salom"));
                        dir.mkdir();
                        if (dir.isDirectory() && ViewUtils.testWriteAccess(cacheDir, dir, 3)) {
                            File noMedia = new File(dir, ".nomedia");
                            noMedia.createNewFile();
                            map.put(3, dir);
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                    // The avatars folder name starts with a dot, hiding it from ordinary file
                    // listings as well.
                    try {
                        dir = new File(galleryDir, ".avatars");
                        dir.mkdir();
                        if (dir.isDirectory() && ViewUtils.testWriteAccess(cacheDir, dir, 5)) {
                            File noMedia = new File(dir, ".nomedia");
                            noMedia.createNewFile();
                            map.put(5, dir);
                        }
                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }
                }
            } else {
                // The map returned in this case holds only the cache directory.
                Log.e("AppFileDownloadUpload", "createMediaPaths: can't rename files");
            }
            // Called whether or not storage was mounted, inside the outer try.
            ViewUtils.createMediaFolders();
        } catch (Exception e7) {
            Log.e("AppFileDownloadUpload", "createMediaPaths: ", e7);
        }
        return map;
    }

    /**
     * Callbacks for the single app-level listener. Progress comes straight from the transfer
     * callback thread, and the finish and failure calls come from the transfer or taskExecutor
     * threads.
     */
    public interface FileEventListener {
        void onUploadProgress(String id, long total, long progress);

        void onDownloadProgress(String id, long total, long progress);

        void onUploadFinished(String id, String res);

        void onDownloadFinished(String id, File file);

        void onUploadFailed(String id);

        void onDownloadFailed(String id);
    }

    /**
     * Per-view progress observers. They are called on the main thread and must return a stable
     * tag, which is used to find and detach them.
     */
    public interface TransferObserver {
        void onUploadProgress(String id, long total, long progress);

        void onDownloadProgress(String id, long total, long progress);

        /**
         * The tag is the key in observerTags, so it must not change while the observer is
         * registered.
         */
        int getObserverTag();
    }
}
