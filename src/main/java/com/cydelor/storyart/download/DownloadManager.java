/*
 * Coordinates template-pack downloads keyed by their target directory. download first checks for
 * an already unpacked pack; otherwise it stores a DownloadCallbackRelay in the tasks map and
 * starts an archive download through DownloadStarter. If a download for the same directory is
 * already running, a repeat request attaches its listener to it instead of starting another. The
 * relay passes progress and results to the caller's listener on the main thread and removes its
 * map entry when the download ends, so a later call can start afresh.
 */
package com.cydelor.storyart.download;

import android.os.AsyncTask;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.cydelor.storyart.m.ResourceUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Keyed by pack directory path; an entry holds a relay only while its download is running.
     */
    private Map<String, DownloadListener2> tasks = new ConcurrentHashMap<>();

    private Object lock = new Object();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the started AsyncTask only when a new download begins; returns null when the pack is
     * already present or a download for the same directory is in flight.
     */
    public AsyncTask download(final int resourceId, String path, final String resPackName, final int type, DownloadListener2 listener) {
        String templateDir = ResourceUtils.getTemplateDir();

        File file = new File(templateDir + resourceId);
        // Example: with resourceId 12 and resPackName "pack", the key is templateDir + "12" +
        // separator + "pack", and the archive is saved in templateDir + "12" + separator as
        // pack.7z.
        String dirPath = templateDir + resourceId + File.separator + resPackName;
        DownloadListener2 task;
        synchronized (lock) {
            task = tasks.get(dirPath);
        }
        if (!file.exists()) {
            file.mkdirs();
        }

        // An existing template.json means the pack is already unpacked: nothing is downloaded,
        // and a given listener hears success at once on the caller's thread, with category 9.
        File fileTmp = new File(dirPath + File.separator, "template.json");
        if (fileTmp.exists()) {
            if (listener != null) {
                listener.onSuccessResult(path, type, resourceId, 9, resPackName);
            }
            return null;
        }

        if (task == null) {
            DownloadCallbackRelay relay = new DownloadCallbackRelay(dirPath, listener);
            tasks.put(dirPath, relay);
            // Type 1 asks DownloadStarter for a .7z archive, and category 9 is passed whatever the
            // caller asked for; the inner listener forwards each event to the relay.
            return DownloadStarter.startDownload(1, path, templateDir + resourceId + File.separator, resPackName, new DownloadListener() {
                @Override
                public void onDownloadSucceed(String resPath, int downloadType, int templateId, int eventCategory, String resName) {
                    if (relay != null) {
                        relay.onSuccessResult(resPath, downloadType, templateId, 9, resName);
                    }
                }

                @Override
                public void onDownloadFailed(String s) {
                    if (relay != null) {
                        relay.onFailResult();
                    }
                }

                @Override
                public void onDownloading(int progress) {
                    if (relay != null) {
                        relay.onProgress(progress);
                    }
                }
            }, type, resourceId, 9);
        } else {
            // Only the newest listener is kept, so an earlier caller for the same directory stops
            // receiving callbacks.
            if (task instanceof DownloadCallbackRelay) {
                ((DownloadCallbackRelay) task).setCallback(listener);
            }
        }
        return null;
    }

    /**
     * Bridges task events to the caller's listener; the callback can be swapped while the download
     * is still running.
     */
    class DownloadCallbackRelay implements DownloadListener2 {
        private String path;
        private DownloadListener2 callback;

        public DownloadCallbackRelay(String path, DownloadListener2 callback) {
            this.path = path;
            this.callback = callback;
        }

        public void setCallback(DownloadListener2 callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccessResult(final String path, final int storeType, final int resourceId, final int eventCategory, final String saveName) {
            // Posting here means listeners run on the main thread even when an event comes from
            // the worker thread, as progress events do.
            ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccessResult(path, storeType, resourceId, eventCategory, saveName);
                    }
                }
            });
            // Removing the entry lets the next download call for this directory start a new task.
            synchronized (lock) {
                tasks.remove(this.path);
            }
        }

        @Override
        public void onFailResult() {
            ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailResult();
                    }
                }
            });
            synchronized (lock) {
                tasks.remove(this.path);
            }
        }

        @Override
        public void onProgress(final int progress) {
            // Progress leaves the map entry in place, because the download is still running.
            ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }
            });
        }
    }
}
