/*
 * Resolves a resource URL through ImageUrlBuilder and launches a DownloadTask for it on
 * AsyncTask's shared thread pool, so several downloads can run in parallel. The type argument only
 * picks the file suffix, while recordType, resourceId and eventCategory are handed to the task for
 * its callbacks. Returns the started task, or null when the type is unknown or starting it throws.
 */
package com.cydelor.storyart.download;

import android.os.AsyncTask;

import com.cydelor.storyart.common.media.ImageUrlBuilder;
import com.cydelor.storyart.config.AppConfig;

public class DownloadStarter {
    /**
     * Type 1 downloads a .7z archive, type 2 a .jpg file; any other type starts nothing.
     */
    public static AsyncTask startDownload(int type, String url, String saveDir, String saveName, DownloadListener listener,
                                          int recordType, int resourceId, int eventCategory) {
        DownloadTask downTask = null;
        String translateUrl = ImageUrlBuilder.instance.resolve(AppConfig.getInstance().appContext, url);
        switch (type) {
            case 1:
                try {
                    downTask = new DownloadTask(listener, recordType, resourceId, eventCategory);
                    // The four execute parameters must stay in the order in which
                    // DownloadTask.doInBackground reads them: url, directory, name, suffix.
                    downTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, translateUrl, saveDir, saveName, ".7z");
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
                break;
            case 2:
                try {
                    downTask = new DownloadTask(listener, recordType, resourceId, eventCategory);
                    downTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, translateUrl, saveDir, saveName, ".jpg");
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
                break;
            default:
                break;
        }
        return downTask;
    }
}
