/*
 * Hosts a slide playback controller inside a GL rendering view and drives it from window attach
 * and detach, visibility, screen on and off, and surface events. The constructor builds a
 * FrameTimer and a controller from SPControllerFactory, and registers a ControllerCallback that
 * holds the view only weakly. pause() returns early when already paused, and resume() skips its
 * controller step when already resumed. Either way, onActiveResume is called once both the surface
 * exists and the view is resumed, in whichever order those happen. Timer ticks request a render
 * only while renderMode is 1, which the controller sets through onPageChanged. Controller events
 * reach the SlideViewCallback, some called directly and others posted to the UI thread.
 */
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.callback.SlideEventListener;
import com.cydelor.slideplayersdk.callback.SlideViewCallback;
import com.cydelor.slideplayersdk.controller.SPController;
import com.cydelor.slideplayersdk.audio.SPControllerFactory;
import com.cydelor.slideplayersdk.file.CompatibilityChecker;
import com.cydelor.slideplayersdk.playback.BasePlayback;
import com.cydelor.slideplayersdk.render.FrameTimer;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * EGL 渲染视图
 */
@Deprecated
public class SlideView extends BaseSlideView {
    private static final String TAG = "SlideView";
    /**
     * Built in setup(), and built again in resume() after onDestroy has nulled it; its ticks draw
     * nothing unless renderMode is 1.
     */
    private FrameTimer frameTimer;
    /**
     * Holds a surface size that arrived while no controller existed; the next onDrawFrame that has
     * a controller applies it and clears it.
     */
    private Point pendingSize;
    /**
     * Set by initController and destroyed and nulled by releaseController; getController and
     * setPreviewBufferScale recreate it on demand.
     */
    private SPController controller;
    /**
     * Stored from the constructor; initController passes on its application context, not the
     * context itself.
     */
    private Context context;
    /**
     * One listener instance is reused for every controller built here, including ones recreated
     * after onDestroy.
     */
    private SlideEventListener controllerCallback = new ControllerCallback(this);

    /**
     * Stays null until setOnPreviewListener is called; while null, the forwarded controller events
     * are dropped.
     */
    private SlideViewCallback previewListener;
    // 1: timer-driven rendering while playing, 0: no timer rendering
    private int renderMode = 0;

    /**
     * Starts false with paused true; resume() sets resumed true and paused false, and pause() sets
     * them back, so each method guards against repeated calls.
     */
    private boolean resumed = false;
    private boolean paused = true;

    /**
     * Always builds a new controller; callers other than the constructor check for null first, so
     * a live controller is not replaced.
     */
    private void initController() {
        controller = SPControllerFactory.createController(context.getApplicationContext());
        controller.configure(controllerCallback);
    }

    /**
     * Nulling the field lets getController build a fresh controller instead of returning a
     * destroyed one.
     */
    private void releaseController() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    //%%%%%%%%%%%%%%%%%% initial
    public SlideView(Context context) {
        this(context, null);
    }

    /**
     * The timer is set up before the controller, and both exist before any lifecycle callback can
     * arrive.
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pendingSize = null;
        this.context = context;
        setup();
        initController();
    }

    /**
     * After onDestroy, for example after a detach, this call creates a new controller and
     * registers the same callback on it.
     */
    public BasePlayback getController() {
        if (controller == null) {
            initController();
        }
        return controller;
    }

    private void setup() {
        initTimer();
    }

    private void initTimer() {
        frameTimer = new FrameTimer();
        frameTimer.setCallback(new FrameTimer.TickCallback() {
            @Override
            public void onTick(long ms) {
                if (renderMode == 0) {
                    return;
                }
                // All three conditions are read on every tick; for example, a page state other
                // than 100 sets renderMode to 0, so ticks stop drawing while the timer keeps
                // running.
                if (surfaceCreated && resumed && renderMode == 1) {
                    LogUtils.verbose(TAG, "timer notify render at time: " + ms);
                    requestRender();
                }
            }
        });
    }


    //%%%%%%%%%%%%%%%%% lifecycle

    @Override
    public void onDestroy() {
        // The timer callback is cleared before the timer reference is dropped, so it no longer
        // calls back into this view; the controller is then destroyed.
        LogUtils.log(TAG, "lifecycle-onDestroy, self:" + this.hashCode());
        super.onDestroy();
        if (frameTimer != null) {
            frameTimer.clearCallback();
            frameTimer = null;
        }
        releaseController();
    }

    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        LogUtils.log(TAG, "lifecycle-onReceiveSystemScreenOff, isPaused: " + paused
                + ", self:" + this.hashCode());
        // Pauses only when not already paused, so several screen-off events run the pause work
        // once.
        if (!paused) {
            pause();
        }
    }

    @Override
    protected void onScreenOn() {
        super.onScreenOn();
        LogUtils.log(TAG, "lifecycle-onReceiveSystemScreenOn, visible: " + isShown()
                + ", self:" + this.hashCode());
        // A screen-on event resumes the view only if it is actually shown; a hidden view stays
        // paused.
        if (isShown()) {
            LogUtils.log(TAG, "lifecycle-onVisible, mIsResumed: " + resumed + ", self:"
                    + this.hashCode());
            if (!resumed) {
                resume();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtils.log(TAG, "lifecycle-onAttachedToWindow, mIsResumed: " + resumed + ", self:"
                + this.hashCode());
        // The base attach handling runs before resume, so resume works on an attached view.
        super.onAttachedToWindow();
        if (!resumed) {
            resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtils.log(TAG, "lifecycle-onDetachedFromWindow, isPaused: " + paused + ", self:"
                + this.hashCode());
        // The view is paused before onDestroy so that the controller gets onPause and its GL
        // release is queued while the controller still exists.
        if (!paused) {
            pause();
        }

        // Detaching destroys the timer callback and the controller, so a view attached again gets
        // a new timer from resume() but a controller only through getController.
        onDestroy();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When the base class is not tracking visibility, visibility changes are ignored. Only
        // VISIBLE and INVISIBLE are handled; GONE causes no action.
        if (!visibilityTracked) {
            return;
        }
        LogUtils.log(TAG, "lifecycle-onVisibilityChanged：" + visibility);
        if (visibility == View.VISIBLE) {
            LogUtils.log(TAG, "lifecycle-onVisible, mIsResumed: " + resumed + ", self:"
                    + this.hashCode());
            if (!resumed) {
                resume();
            }
        } else if (visibility == View.INVISIBLE) {
            LogUtils.log(TAG, "lifecycle-onInVisible, isPaused: " + paused + ", self:"
                    + this.hashCode());
            if (!paused) {
                pause();
            }
        }
    }

    @Override
    public void pause() {
        if (paused) {
            return;
        }
        LogUtils.log(TAG, "lifecycle-onPause start, self:" + this.hashCode());

        // Stops ticks first, so no timer render is requested while the controller is pausing.
        if (frameTimer != null) {
            frameTimer.stop();
        }
        if (controller != null) {
            controller.onPause();
            resumed = false;
            // resetRenderer also sets renderMode to 0 and queues releaseGl on the render thread.
            resetRenderer();
        }
        resumed = false;
        paused = true;
        // Clearing this makes onDrawFrame and timer ticks skip work, and makes the next resume()
        // wait for onSurfaceCreated before calling onActiveResume.
        surfaceCreated = false;
        super.pause();
        LogUtils.log(TAG, "lifecycle-onPause end, self:" + this.hashCode());
    }


    @Override
    public void resume() {
        // On an unsupported device resume does nothing, so the flags stay paused and no frame is
        // ever drawn.
        if (CompatibilityChecker.isUnsupported(getContext())) {
            return;
        }
        super.resume();

        // Covers a resume after onDestroy, which nulled the timer.
        if (frameTimer == null) {
            initTimer();
        }
        if (frameTimer != null) {
            // The timer is started even when already resumed, because this runs before the resumed
            // check.
            frameTimer.start();
        }

        LogUtils.log(TAG, "lifecycle-onResume, self:" + this.hashCode());
        if (resumed) {
            return;
        }
        // If the surface is not ready yet, onSurfaceCreated calls onActiveResume later; each path
        // covers the order the other misses.
        if (surfaceCreated) {
            if (controller != null) {
                LogUtils.log(TAG, "lifecycle-onResume: surface has created, self:"
                        + this.hashCode());
                controller.onActiveResume();
            }
        }
        resumed = true;
        paused = false;
    }

    /**
     * renderMode is zeroed at once so ticks stop immediately; the GL release is only queued for
     * the render thread, and a render is requested right after, as ControllerCallback.runOnRender
     * also does.
     */
    private void resetRenderer() {
        renderMode = 0;
        runOnRender(new Runnable() {
            @Override
            public void run() {
                if (controller != null) {
                    LogUtils.debug(TAG, "lifecycle-operation-resetGL: " + SlideView.this.hashCode());
                    controller.releaseGl();
                }
            }
        });
        requestRender();
    }

    public void setOnPreviewListener(SlideViewCallback listener) {
        previewListener = listener;
    }

    /**
     * Creates the controller if needed and passes the scale to setSpeed.
     */
    @Deprecated
    void setPreviewBufferScale(float scale) {
        if (controller == null) {
            initController();
        }
        controller.setSpeed(scale);
    }

    //%%%%%%%%%%%%%% gl lifecycle
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        LogUtils.log(TAG, "lifecycle-gl-onSurfaceCreated, self:" + this.hashCode());
        // GL state is set up before the resume check, so onActiveResume runs with the surface
        // prepared.
        initGl();
        requestRender();

        // Counterpart of the surfaceCreated check in resume(): whichever of surface creation and
        // resume happens second calls onActiveResume.
        if (resumed) {
            if (controller != null) {
                LogUtils.log(TAG, "lifecycle-onSurfaceCreated: view is resumed, self:"
                        + this.hashCode());
                controller.onActiveResume();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        LogUtils.log(TAG, "lifecycle-gl-onSurfaceChanged, self:" + this.hashCode());
        // Resizes right away when a controller exists; otherwise the size is deferred to
        // onDrawFrame through pendingSize.
        if (controller != null) {
            controller.resize(width, height);
        } else {
            pendingSize = new Point(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // Frames requested before the surface exists or after pause() are skipped.
        if (!surfaceCreated || !resumed) {
            LogUtils.log(TAG, "lifecycle-onDrawFrame not prepared, self:" + this.hashCode());
            return;
        }
        if (controller != null) {
            // The deferred size is applied before the first render, so a controller created after
            // onSurfaceChanged still gets the surface size.
            if (pendingSize != null) {
                controller.resize(pendingSize.x, pendingSize.y);
                pendingSize = null;
            }

            if (controller != null && controller.getRenderer() != null) {
                // The buffer is cleared to fully transparent black, and only when the controller
                // has a renderer; without a renderer the frame is left untouched.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                if (controller != null) {
                    controller.render();
                }
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.log(TAG, "lifecycle-onSurfaceTextureDestroyed, isPaused: " + paused);
        // Runs the full pause, which stops the timer, queues the GL release and clears
        // surfaceCreated, before the base class handles the destruction.
        if (!paused) {
            pause();
        }
        return super.onSurfaceTextureDestroyed(surface);
    }

    //%%%%%%%%%%%%%%%% controller event callback

    private static class ControllerCallback implements SlideEventListener {

        /**
         * A weak reference, so every callback first checks for a collected view and returns early
         * if it is gone.
         */
        private WeakReference<SlideView> viewReference;

        ControllerCallback(SlideView view) {
            viewReference = new WeakReference<>(view);
        }

        @Override
        public final void onError(final int error, final String msg) {
            final SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            // The listener is checked here and again inside the posted runnable, because it may be
            // replaced or cleared before the UI thread runs it.
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onError(view, error, msg);
                        }
                    }
                });
            }
        }

        @Override
        public final void onReadyChanged(boolean ready) {
            SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            LogUtils.log(TAG, "onControlNotifyRender");
            // The ready value is not used; any change only requests a render.
            view.requestRender();
        }

        @Override
        public void onPageChanged(int state) {
            SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            LogUtils.log(TAG, "lifecycle-onControlNotifyStatusChanged，status: " + state
                    + ", self:" + view.hashCode());
            // status 100 means playing
            if (state == 100) {
                view.renderMode = 1;
            } else {
                view.renderMode = 0;
            }
            // Requests one render right away, so the new state is drawn even when renderMode has
            // just become 0 and ticks will not draw.
            view.requestRender();

            LogUtils.log(TAG,
                    "play status: " + state + ", renderMode: " + view.renderMode
                            + ", self:" + view.hashCode());
        }

        @Override
        public final void onProgress(final int page) {
            final SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onPageIndex(view, page);
                        }
                    }
                });
            }
        }

        @Override
        public final void onStopped() {
            final SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            LogUtils.log(TAG, "lifecycle-onControlPause, self:" + view.hashCode());
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onFinish(view);
                        }
                    }
                });
            }
        }

        @Override
        public void onResumed() {
            SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                // Called directly on the thread that delivered the event, unlike the posted
                // callbacks.
                view.previewListener.onResume(view);
            }
        }

        @Override
        public final void onCompleted() {
            final SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            LogUtils.log(TAG, "lifecycle-onControlPlay, self:" + view.hashCode());
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onDetached(view);
                        }
                    }
                });
            }

        }

        @Override
        public final void onPrepared() {
            final SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            LogUtils.log(TAG, "lifecycle-onControlResume, self:" + view.hashCode());
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onReady(view);
                        }
                    }
                });
            }
        }

        @Override
        public final void onPaused() {
            SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            LogUtils.log(TAG, "lifecycle-onControlInitFinish, self:" + view.hashCode());

            // The onStop notice is posted from inside a render-thread task, so the listener hears
            // it only after that task has run; the requestRender below prompts that run.
            view.runOnRender(new Runnable() {
                @Override
                public void run() {
                    // The weak reference is read again because the view may have been collected
                    // before the render task runs.
                    final SlideView view = viewReference.get();
                    if (view == null) {
                        return;
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.previewListener != null) {
                                view.previewListener.onStop(view);
                            }
                        }
                    });
                }
            });

            view.requestRender();
        }

        @Override
        public final void onRendered() {
            final SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            LogUtils.log(TAG, "lifecycle-onControlStop, self:" + view.hashCode());
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onPause(view);
                        }
                    }
                });
            }
        }

        @Override
        public void runOnRender(Runnable runnable, boolean urgent) {
            SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            view.runOnRender(runnable);
            view.requestRender();
        }

        @Override
        public void onReleased() {
            SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                // Called directly on the delivering thread, not posted.
                view.previewListener.onRelease(view);
            }
        }

        @Override
        public void onLoadResFinished() {
            SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            LogUtils.log(TAG, "lifecycle-onControlLoadResFinish, self:" + view.hashCode());
            if (view.previewListener != null) {
                // Called directly on the delivering thread.
                view.previewListener.onLoadResFinish(view);
            }
        }

        @Override
        public final void onFrameSeek(final FrameTime time) {
            SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                // Delivered directly to onFrame, while onFrameUpdate below posts to onSeek
                // instead.
                view.previewListener.onFrame(view, time);
            }
        }

        @Override
        public final void onFrameUpdate(final FrameTime time) {
            final SlideView view = viewReference.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                // Posted to the UI thread; the FrameTime object itself is passed through as
                // received.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onSeek(view, time);
                        }
                    }
                });

            }
        }
    }

}
