package com.cydelor.storyart.view;

import com.cydelor.storyart.resource.ApiManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Downloads font packages through ApiManager and remembers which keys are still downloading, so a
 * rebound list row can find its running download again.
 */
public class FontApiManager {
    private static final FontApiManager INSTANCE = new FontApiManager();
    /**
     * Keys from downLoad until finish or failure. Guarded by this object's monitor.
     */
    private final Set<String> running = new HashSet<>();

    public enum DownLoadType {
        _7Z
    }

    public interface DownloadListener extends com.cydelor.storyart.resource.DownloadListener {
    }

    public static FontApiManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isDownloading(String key, String url, String localPath, DownLoadType type) {
        return running.contains(key);
    }

    public void downLoad(final String key, String url, String localPath, int size, DownLoadType type,
                         final DownloadListener listener) {
        synchronized (this) {
            // Added before the download starts, so isDownloading is true even before onStart. A
            // second download of the same key adds nothing, and whichever ends first clears the
            // key.
            running.add(key);
        }
        ApiManager.getInstance().downLoad(key, url, localPath, size, com.cydelor.storyart.resource.DownLoadType._7Z,
                new com.cydelor.storyart.resource.DownloadListener() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onProgress(int progress) {
                        listener.onProgress(progress);
                    }

                    @Override
                    public void onFinish(String path) {
                        // Cleared before the listener runs, so a listener that checks
                        // isDownloading or restarts the download sees the key as free.
                        finished(key);
                        listener.onFinish(path);
                    }

                    @Override
                    public void onFailure(String error) {
                        finished(key);
                        listener.onFailure(error);
                    }
                });
    }

    private synchronized void finished(String key) {
        running.remove(key);
    }
}
