package com.cydelor.nativecodec;

/**
 * Called by the native side while a command runs.
 */
public interface NativeActionCallback {
    void onSuccess();

    void onFail();

    void onProgress(float progress);
}
