/*
 * A callback for showing, setting and hiding a loading state.
 */
package com.cydelor.storyart.app.vm;

public interface LoadingCallback {
    void onLoadingShow();
    void setLoading(boolean loading);
    void onLoadingHide();
}
