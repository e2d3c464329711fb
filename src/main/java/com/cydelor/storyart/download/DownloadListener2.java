/*
 * Receives the outcome and progress of a template download, which DownloadManager relays on the
 * main thread.
 */
package com.cydelor.storyart.download;

public interface DownloadListener2 {
    void onSuccessResult(String resPath, int type, int templateId, int eventCategory, String resPackName);

    void onFailResult();

    void onProgress(int progress);
}
