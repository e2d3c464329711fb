package com.cydelor.codecsdk.base.listener;

public interface CodecListener<T> {
    /**
     * source names the object that failed, so one listener can serve several sources.
     */
    void onError(T source, int errorCode, String errorMsg);
}
