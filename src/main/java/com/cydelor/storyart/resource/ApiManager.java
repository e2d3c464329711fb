package com.cydelor.storyart.resource;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.cydelor.storyart.download.DownloadStarter;

import java.io.File;

/**
 * Downloads a resource package into a local folder through DownloadStarter: the archive is saved
 * next to the folder and its top directory is extracted as the folder itself.
 */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches url and extracts it as localPath (e.g. files/template/a_mv/42). The listener hears
     * the start at once, and the progress and result on the main thread.
     */
    public void downLoad(String id, String url, final String localPath, int packageSize, DownLoadType type,
                         final DownloadListener listener) {
        // The path is split into folder and name. For example, files/template/a_mv/42 is saved in
        // files/template/a_mv/ under the name 42.
        File target = new File(localPath);
        // onStart is called on the caller's thread, before the download is requested.
        listener.onStart();
        int resourceId;
        try {
            // A non-numeric id falls back to resource id 0, and the download still starts.
            resourceId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            resourceId = 0;
        }
        DownloadStarter.startDownload(1, url, target.getParent() + File.separator, target.getName(),
                new com.cydelor.storyart.download.DownloadListener() {
                    @Override
                    public void onDownloadSucceed(String url, int type, int resourceId, int category, String saveName) {
                        // Reports the localPath that was asked for, not saveName.
                        listener.onFinish(localPath);
                    }

                    @Override
                    public void onDownloadFailed(String s) {
                        listener.onFailure(s);
                    }

                    @Override
                    public void onDownloading(final int progress) {
                        // The task reports progress from its worker thread.
                        ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                }, 12, resourceId, 12);
    }
}
