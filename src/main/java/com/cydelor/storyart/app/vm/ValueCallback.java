/*
 * A generic one-method callback that delivers a single result value.
 */
package com.cydelor.storyart.app.vm;

public interface ValueCallback<T> {
    void onResult(T t);
}
