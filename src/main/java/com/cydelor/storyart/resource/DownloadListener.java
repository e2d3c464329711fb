package com.cydelor.storyart.resource;

/**
 * Callbacks of an ApiManager download, delivered on the main thread.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    /**
     * localPath is the same string that was passed to downLoad.
     */
    void onFinish(String localPath);

    void onFailure(String errorInfo);
}
