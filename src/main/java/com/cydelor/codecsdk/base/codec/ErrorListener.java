package com.cydelor.codecsdk.base.codec;

/**
 * The source is the object that failed, so one listener can serve several.
 */
public interface ErrorListener<T> {
    void onError(T source, int errorCode, String errorMsg);
}
