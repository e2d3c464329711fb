package com.cydelor.slideplayersdk.callback;

import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.view.SPSlideView;

/**
 * The slide playback event listener
 */
public interface SlideViewListener {

    /**
     * The callback when SlideView is attach to Window
     *
     * @param view SlideView
     */
    void onAttached(SPSlideView view);

    /**
     * The callback when SlideView is start playing
     *
     * @param view SlideView
     */
    void onStart(SPSlideView view);

    /**
     * The callback when SlideView stops playing
     *
     * @param view SlideView
     */
    void onStop(SPSlideView view);

    /**
     * The callback when SlideView pauses playing
     *
     * @param view SlideView
     */
    void onPause(SPSlideView view);

    /**
     * The callback when SlideView resume playing
     *
     * @param view SlideView
     */
    void onResume(SPSlideView view);

    /**
     * The callback when SlideView is destroy
     *
     * @param view SlideView
     */
    void onDestroy(SPSlideView view);

    /**
     * The callback when slide updates the ready state
     *
     * @param view SlideView
     */
    void onReady(SPSlideView view);

    /**
     * The callback when slide playback error occurs
     *
     * @param view SlideView
     * @param err  Error code
     * @param msg  error description
     */
    void onError(SPSlideView view, int err, String msg);

    /**
     * The callback when slide playback finishes
     *
     * @param view SlideView
     */
    void onFinish(SPSlideView view);

    /**
     * The callback when paging index changed.
     *
     * @param view  SlideView
     * @param index page index
     */
    @Deprecated
    void onPageIndex(SPSlideView view, int index);

    /**
     * The callback when update or seek a frame
     *
     * @param view SlideView
     */
    void onFrame(SPSlideView view, FrameTime time);

    /**
     * The callback when seeking a new frame
     *
     * @param view SlideView
     */
    void onSeek(SPSlideView view, FrameTime time);
}
