/*
 * Declares a deprecated set of playback callbacks, each given the SlideView that raised it; error
 * reports add a code and message, while frame and seek events carry a FrameTime.
 */
package com.cydelor.slideplayersdk.callback;

import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.view.SlideView;

/**
 * The slide playback callback
 */
@Deprecated
public interface SlideViewCallback {
    void onAttached(SlideView view);

    void onStart(SlideView view);

    void onStop(SlideView view);

    void onPause(SlideView view);

    void onResume(SlideView view);

    void onDetached(SlideView view);

    void onFinish(SlideView view);

    void onError(SlideView view, int err, String msg);

    void onReady(SlideView view);

    @Deprecated
    void onPageIndex(SlideView view, int index);

    void onFrame(SlideView view, FrameTime time);

    void onSeek(SlideView view, FrameTime time);
}
