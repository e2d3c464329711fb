/*
 * Callbacks for a DownloadTask: success with its identifiers, failure and progress; the cancel
 * hooks default to doing nothing and returning false.
 */
package com.cydelor.storyart.download;

public abstract class DownloadListener {
    public abstract void onDownloadSucceed(String url, int type, int resourceId, int category, String saveName);

    public abstract void onDownloadFailed(String s);

    public abstract void onDownloading(int progress);

    public void onDownloadCanceled() {
    }

    public boolean ensureCancelDownload() {
        return false;
    }
}
