/*
 * Hosts a slide player on a render surface. Each view is paired with a controller taken from
 * ControlManager under the view's hash code. View, window, screen and surface lifecycle calls
 * become numbered GLEvents sent to the render side, with that controller as payload. A FrameTimer
 * drives continuous redraws while the controller reports status 100; otherwise frames are drawn
 * only on request. ControlCallback turns controller events into SlideViewListener calls, most of
 * them posted to the main thread. onDestroy and onSurfaceDestroyed share the destroyed and
 * surfaceCreated flags to decide which of them sends event 6 and frees the render side.
 */
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.callback.SlideEventListener;
import com.cydelor.slideplayersdk.callback.SlideViewListener;
import com.cydelor.slideplayersdk.controller.ControlManager;
import com.cydelor.slideplayersdk.controller.ControllerRef;
import com.cydelor.slideplayersdk.controller.SPController;
import com.cydelor.slideplayersdk.file.CompatibilityChecker;
import com.cydelor.slideplayersdk.playback.BasePlayback;
import com.cydelor.slideplayersdk.render.FrameTimer;
import com.cydelor.slideplayersdk.render.GLEvent;

import java.lang.ref.WeakReference;

public class SPSlideView extends SPRenderView {

    private static final String TAG = "SPSlideView";

    /**
     * Built once in the constructor and handed to every controller this view obtains, so a
     * controller created later by loadResource reports to the same callback.
     */
    private final SlideEventListener controlCallback;
    /**
     * May be null or replaced at any time; the posted runnables read it again when they run
     * instead of capturing it.
     */
    private SlideViewListener previewListener;
    /**
     * Set to null by onDestroy and rebuilt by onResume, so every use checks it for null.
     */
    private FrameTimer timer;

    /**
     * Null until createControllerIfNeeded first runs. A held controller counts only while isValid
     * reports true, and get still returns it after release.
     */
    private ControllerRef controllerHolder;

    // 1: render on every timer tick, 0: render only on request.
    private int renderMode = 0;

    /**
     * Passed to the controller's setSpeed when the controller is created and on every change
     * through the setter.
     */
    @Deprecated
    private float previewBufferScale = 1f;

    public SPSlideView(Context context) {
        this(context, null);
    }

    public SPSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must exist before init runs, because createControllerIfNeeded configures the new
        // controller with it.
        controlCallback = new ControlCallback(this);
        init();
    }

    private void init() {
        initTimer();
        createControllerIfNeeded();
    }

    private void applyPreviewSize() {
        // Example: a preview size of 1280x0 is skipped here, so the controller keeps its earlier
        // size until a nonzero size is applied on surface creation or resume.
        if (!hasController() || previewSize == null || previewSize.x == 0 || previewSize.y == 0) {
            return;
        }
        controllerHolder.get().resize(previewSize.x, previewSize.y);
    }

    private void createControllerIfNeeded() {
        if (hasController()) {
            return;
        }
        LogUtils.e(TAG, "lifecycle-createControllerIfNeeded, self:" + hashCode());
        // The view's hash key selects the controller; the same key later freezes it and tags every
        // GLEvent this view sends.
        SPController controller = ControlManager.getInstance().obtain(getHashKey());
        controller.configure(controlCallback);
        controller.setView(slideView);
        controller.setSpeed(previewBufferScale);
        controllerHolder = new ControllerRef(controller);
        applyPreviewSize();

        // A controller made while a surface exists can render at once. One made with no surface
        // sets destroyed, which makes a later onSurfaceDestroyed release it.
        renderReady = surfaceCreated;
        destroyed = !surfaceCreated;
    }

    private void sendDestroyMessage() {

        // Only an active controller is torn down; an inactive one is kept for
        // createControllerIfNeeded to reuse.
        if (!hasController() || !controllerHolder.isActive()) {
            return;
        }
        // The controller is frozen and released before event 5 carries it as payload.
        SPController controller = releaseController();
        sendGlEvent(GLEvent.obtainWithPayload(5, getHashKey(), controller));
    }

    private SPController releaseController() {
        SPController controller = null;
        if (hasController()) {
            ControlManager.getInstance().freeze(getHashKey());
            controllerHolder.release();
            // Read after release because callers pass the instance on as an event payload; returns
            // null when no valid controller is held.
            controller = controllerHolder.get();
        }
        return controller;
    }

    private void initTimer() {
        this.timer = new FrameTimer();
        this.timer.setCallback(new FrameTimer.TickCallback() {
            @Override
            public void onTick(long timeMs) {
                // In mode 0 drawing is left to explicit requests, so ticks do nothing.
                if (renderMode == 0) {
                    return;
                }
                if (surfaceCreated && resumed) {

                    if (!renderReady) {
                        return;
                    }
                    if (renderMode == 1 && getSurfaceTexture() != null) {
                        LogUtils.verbose(TAG, "timer notify render at time: " + timeMs);
                        // Any pending event 9 is cancelled before requestRender queues a new one.
                        cancelGlEvent(9);
                        requestRender();
                    }
                }
            }
        });
    }

    /**
     * Synchronized on the view; true only when the holder is set and its isValid reports true.
     */
    private synchronized boolean hasController() {
        return controllerHolder != null && controllerHolder.isValid();
    }

    public void loadResource(String modelDir, String composeJson, boolean loop) {
        LogUtils.e(TAG, "lifecycle-loadRes, self:" + hashCode());
        // The prior active controller is released and sent off with event 5 before
        // createControllerIfNeeded looks for a usable one.
        resetRenderState();
        sendDestroyMessage();
        createControllerIfNeeded();
        if (controllerHolder != null) {
            // activate controller
            controllerHolder.get().activate();

            // config
            controllerHolder.get().setSource(modelDir, composeJson, loop);
        }
    }

    public void requestRender() {
        notifyRender(false);
    }

    /**
     * onReadyChanged passes the controller's ready flag as signaled; requestRender always passes
     * false. Nothing is sent without a valid controller.
     */
    public void notifyRender(boolean signaled) {
        if (hasController()) {
            GLEvent event = GLEvent.obtainWithPayload(9,
                    getHashKey(), controllerHolder.get());
            event.signaled = signaled;
            sendGlEvent(event);
        }
    }

    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        LogUtils.e(TAG, "lifecycle-onReceiveSystemScreenOff, isPaused: " + paused + ", self:" + hashCode());
        // Pauses only a view that is not already paused.
        if (!paused) {
            onPause();
        }
    }

    @Override
    protected void onScreenOn() {
        super.onScreenOn();
        LogUtils.e(TAG, "lifecycle-onReceiveSystemScreenOn, visible: " + isShown() + ", self:" + hashCode());
        // Resumes only a view that is shown; a hidden view stays paused until it becomes visible.
        if (isShown()) {
            LogUtils.e(TAG, "lifecycle-onVisible, mFlagResumed: " + resumed + ", self:" + hashCode());
            if (!resumed) {
                onResume();
            }
        }
    }

    @Override
    public void onSurfaceChanged(final SurfaceTexture surface, int width, int height) {
        super.onSurfaceChanged(surface, width, height);
        LogUtils.e(TAG, "lifecycle-gl-onSPSurfaceChanged:" + width + "x" + height
                + ", has controller: " + hasController() + ", self:" + hashCode());
        if (hasController()) {
            // Unlike requestRender, this event 9 carries the new width and height along with the
            // controller.
            sendGlEvent(GLEvent.obtainFull(9, getHashKey(), width, height, controllerHolder.get()));
        }
    }

    @Override
    public void onSurfaceCreated(final SurfaceTexture surfaceTexture, int width, int height) {
        super.onSurfaceCreated(surfaceTexture, width, height);

        // A surface created while the view is not resumed does nothing here; onResume sends event
        // 7 later, since surfaceCreated is then set.
        if (resumed && hasController()) {
            LogUtils.e(TAG, "lifecycle-onSPSurfaceCreated: view is resumed, self:"
                    + hashCode());
            controllerHolder.get().onActiveResume();
            applyPreviewSize();
            sendGlEvent(GLEvent.obtainFull(9, getHashKey(), width, height, controllerHolder.get()));
        }
    }

    @Override
    public boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        LogUtils.e(TAG, "lifecycle-gl-onSPSurfaceDestroyed, self:" + hashCode());

        // Cleared first, so runOnRender drops commands and timer ticks skip drawing while the
        // surface is gone.
        renderReady = false;

        cancelGlEvent(9);

        SPController controller = hasController() ? controllerHolder.get() : null;
        // Event 4 is sent even with no valid controller, carrying a null payload.
        sendGlEvent(GLEvent.obtainWithPayload(4, getHashKey(), controller));

        // When destroyed is set, the controller is released, event 6 goes out with the instance
        // read above, and the render side is freed before the superclass handles the surface.
        if (destroyed) {
            releaseController();
            sendGlEvent(GLEvent.obtainWithPayload(6, getHashKey(), controller));
            releaseRender();
        }
        return super.onSurfaceDestroyed(surfaceTexture);
    }

    public BasePlayback getController() {
        // Builds a controller first if none is valid, so callers get one even before loadResource.
        createControllerIfNeeded();
        return controllerHolder.get();
    }

    @Override
    protected int getHashKey() {
        return hashCode();
    }


    @Deprecated
    public float getPreviewBufferScale() {
        return previewBufferScale;
    }


    @Override
    public void onDestroy() {
        // onDetachedFromWindow calls this on every detach, so a second call returns at once.
        if (destroyed) {
            return;
        }
        super.onDestroy();
        if (this.timer != null) {
            this.timer.clearCallback();
            this.timer = null;
        }
        LogUtils.e(TAG, "lifecycle-onDestroy, self:" + hashCode());
        // Pending events 9 and 10 are cancelled so no further work for this view stays queued once
        // teardown begins.
        cancelGlEvent(9);
        cancelGlEvent(10);
        // Captured before releaseController because the events below still need the instance.
        SPController controller = null;
        if (hasController()) {
            controller = controllerHolder.get();
        }
        releaseController();

        // With a surface, only event 5 goes out now, and onSurfaceDestroyed sends event 6 and
        // releases the render side later. With no surface there is no such callback to follow, so
        // both events and releaseRender happen here.
        if (surfaceCreated) {
            sendGlEvent(GLEvent.obtainWithPayload(5, getHashKey(), controller));
        } else {

            sendGlEvent(GLEvent.obtainWithPayload(5, getHashKey(), controller));

            sendGlEvent(GLEvent.obtainWithPayload(6, getHashKey(), controller));

            releaseRender();
        }
    }

    @Override
    public void onPause() {

        // Rendering stops and the timer halts even on a repeated call; only event 8 and the
        // superclass pause are skipped when the view is already paused.
        renderReady = false;
        if (this.timer != null) {
            this.timer.stop();
        }
        if (paused) {
            return;
        }

        if (hasController()) {
            LogUtils.e(TAG, "lifecycle-onPause, self:" + hashCode());
            sendGlEvent(GLEvent.obtainWithPayload(8, getHashKey(), controllerHolder.get()));
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // When CompatibilityChecker.check returns true the view never resumes, so the timer stays
        // stopped.
        if (CompatibilityChecker.check(getContext())) {
            return;
        }
        if (resumed) {
            return;
        }
        super.onResume();

        // onDestroy drops the timer, so a resume after it builds a new one.
        if (this.timer == null) {
            initTimer();
        }
        if (this.timer != null) {
            this.timer.start();
        }
        // Event 7 needs a surface; without one, onSurfaceCreated does this resume work when the
        // surface arrives.
        if (surfaceCreated && hasController()) {

            LogUtils.e(TAG, "lifecycle-onResume: surface has created, self:" + hashCode());
            applyPreviewSize();
            sendGlEvent(GLEvent.obtainWithPayload(7, getHashKey(), controllerHolder.get()));
        }
    }

    @Override
    protected void onAttachedToWindow() {

        LogUtils.e(TAG, "lifecycle-onAttachedToWindow, mFlagResumed: " + resumed + ", self:" + hashCode());

        super.onAttachedToWindow();
        // Attaching resumes the view without waiting for a visibility change.
        if (!resumed) {
            onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtils.e(TAG, "lifecycle-onDetachedFromWindow, isPaused: " + paused + ", isDestroyed: " + destroyed + ", self:" + hashCode());
        // Pause runs before destroy so event 8 is sent while the controller is still held;
        // onDestroy then releases it.
        if (!paused) {
            onPause();
        }
        onDestroy();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes are ignored unless the visibilityTracked flag is set.
        if (!visibilityTracked) {
            return;
        }
        LogUtils.e(TAG, "lifecycle-onVisibilityChanged：" + visibility);
        // Only VISIBLE and INVISIBLE act; GONE neither pauses nor resumes the view here.
        if (visibility == VISIBLE) {
            LogUtils.e(TAG, "lifecycle-onVisible, mFlagResumed: " + resumed + ", self:" + hashCode());
            if (!resumed) {
                onResume();
            }
        } else if (visibility == INVISIBLE) {
            LogUtils.e(TAG, "lifecycle-onInVisible, isPaused: " + paused + ", self:" + hashCode());
            if (!paused) {
                onPause();
            }
        }
    }

    public void setOnPreviewListener(SlideViewListener previewListener) {
        this.previewListener = previewListener;
    }

    @Deprecated
    public void setPreviewBufferScale(float previewBufferScale) {
        // Stored even with no controller, so the next controller created gets it through setSpeed.
        this.previewBufferScale = previewBufferScale;
        if (hasController()) {
            controllerHolder.get().setSpeed(previewBufferScale);
        }
    }

    /**
     * Receives controller events for this view, and each handler returns early once the weak
     * reference is cleared. Handlers that use post reach the listener on the main thread;
     * onStarted, onFrameSeek and onStopped call it directly on the caller's thread.
     */
    private class ControlCallback implements SlideEventListener {

        private final WeakReference<SPSlideView> viewRef;

        ControlCallback(SPSlideView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Forwards to the listener's onReady.
         */
        @Override
        public final void onPrepared() {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.e(TAG, "lifecycle-onControlResume, self:" + SPSlideView.this.hashCode());
            if (previewListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListener != null) {
                            previewListener.onReady(SPSlideView.this);
                        }
                    }
                });
            }
        }

        @Override
        public void onPageChanged(int status) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.e(TAG, "lifecycle-onControlNotifyStatusChanged，status: " + status + ", self:" + SPSlideView.this.hashCode());
            // Status 100 turns on timer-driven drawing and any other status turns it off. Either
            // way one frame is requested so the new mode shows at once.
            if (status == 100) {
                renderMode = 1;
            } else {
                renderMode = 0;
            }

            requestRender();

            LogUtils.e(TAG, "play status: " + status + ", renderMode: " + renderMode
                    + ", self:" + SPSlideView.this.hashCode());
        }

        @Override
        public void onStarted() {
            SPSlideView spSlideView = viewRef.get();
            if (spSlideView == null) {
                return;
            }
            if (previewListener != null) {
                // Maps to the listener's onFinish, called without posting.
                previewListener.onFinish(SPSlideView.this);
            }
        }

        @Override
        public final void onFrameUpdate(final FrameTime time) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (previewListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListener != null) {
                            previewListener.onFrame(SPSlideView.this, time);
                        }
                    }
                });
            }
        }

        @Override
        public final void onPaused() {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.e(TAG, "lifecycle-onControlInitFinish, self:" + SPSlideView.this.hashCode());

            // Requests a redraw before queuing the runnable that posts the listener's onStart.
            requestRender();

            // queued behind the render event, then notifies the listener on the main thread.
            queueEvent(new Runnable() {
                @Override
                public void run() {

                    // Checked again on the render side, since the view may be gone by the time the
                    // queued runnable runs.
                    SPSlideView view = viewRef.get();
                    if (view == null) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (previewListener != null) {
                                previewListener.onStart(SPSlideView.this);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public final void onFrameSeek(final FrameTime time) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (previewListener != null) {
                previewListener.onSeek(SPSlideView.this, time);
            }
        }

        @Override
        public void runOnRender(Runnable command, boolean immediate) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            // An immediate command cancels a pending event 9; the requestRender below then sends a
            // fresh one.
            if (immediate) {
                cancelGlEvent(9);
            }
            LogUtils.debug(TAG, "gl_onControlQueueEvent: " + renderReady);

            // Without renderReady the command is dropped, not deferred, though a redraw is still
            // requested.
            if (renderReady) {
                queueEvent(command);
            }

            requestRender();

        }

        @Override
        public void onStopped() {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (previewListener != null) {
                // Maps to the listener's onStop, called without posting.
                previewListener.onStop(SPSlideView.this);
            }
        }

        @Override
        public void onResumed() {
            SPSlideView spSlideView = viewRef.get();
            if (spSlideView == null) {
                return;
            }
            LogUtils.e(TAG, "lifecycle-onControlLoadResFinish, self:" + SPSlideView.this.hashCode());

            if (previewListener != null) {
                // Posts the listener's onResume.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListener != null) {
                            previewListener.onResume(SPSlideView.this);
                        }
                    }
                });
            }
        }

        @Override
        public final void onCompleted() {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.e(TAG, "lifecycle-onControlPlay, self:" + SPSlideView.this.hashCode());

            if (previewListener != null) {
                // Posts the listener's onAttached.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListener != null) {
                            previewListener.onAttached(SPSlideView.this);
                        }
                    }
                });
            }
        }

        @Override
        public final void onReleased() {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.e(TAG, "lifecycle-onControlPause, self:" + SPSlideView.this.hashCode());

            if (previewListener != null) {
                // Posts the listener's onPause.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListener != null) {
                            previewListener.onPause(SPSlideView.this);
                        }
                    }
                });
            }
        }

        @Override
        public final void onProgress(final int index) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (previewListener != null) {
                // Posts the listener's onPageIndex with the reported index.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListener != null) {
                            previewListener.onPageIndex(SPSlideView.this, index);
                        }
                    }
                });
            }
        }

        @Override
        public final void onReadyChanged(boolean ready) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Once the view is destroyed, no render notification is sent, even while the view
            // object is still reachable.
            if (destroyed) {
                return;
            }
            LogUtils.e(TAG, "onControlNotifyRender");
            // The ready flag becomes the event's signaled flag.
            notifyRender(ready);
        }

        @Override
        public final void onRendered() {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.e(TAG, "lifecycle-onControlStop, self:" + SPSlideView.this.hashCode());
            if (previewListener != null) {
                // Posts the listener's onDestroy.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListener != null) {
                            previewListener.onDestroy(SPSlideView.this);
                        }
                    }
                });
            }
        }

        @Override
        public final void onError(final int nErrorCode, final String strInfo) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (previewListener != null) {
                // Errors reach the listener on the main thread with the code and text unchanged.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (previewListener != null) {
                            previewListener.onError(SPSlideView.this, nErrorCode, strInfo);
                        }
                    }
                });
            }
        }
    }

}
