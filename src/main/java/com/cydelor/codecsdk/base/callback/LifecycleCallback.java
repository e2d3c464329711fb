package com.cydelor.codecsdk.base.callback;

/**
 * Each call passes the source first, so one callback can serve several sources.
 */
public interface LifecycleCallback<T> {
    void onInit(T source);

    void onTimestamp(T source, long timestamp);

    void onError(T source, int errorCode, String errorMsg);
}
