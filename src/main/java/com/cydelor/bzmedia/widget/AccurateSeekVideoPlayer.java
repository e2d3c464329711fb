/*
 * Plays video through native methods, driven by the GL render loop. setDataSource passes the path
 * to native init and keeps the returned value as milliseconds per frame. Each onDrawFrame calls
 * the native draw, then sleeps to hold that rate. Viewport changes and activity pauses reach
 * native code through queueEvent, so they run on the GL thread. pause and start switch the render
 * mode and the native pause flag together, and seek wraps a native seek between them.
 */
package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.cydelor.bzmedia.bean.ViewPort;
import com.cydelor.bzmedia.utils.BZLogUtil;

import javax.microedition.khronos.opengles.GL10;

public class AccurateSeekVideoPlayer extends BZBaseGLSurfaceView {

    private static final String TAG = "AccurateSeekVideoPlayer";
    /**
     * Milliseconds per frame: the default 33 gives 1000/33 = 30 fps. setDataSource replaces it
     * with the native init result.
     */
    private int averageDuration = 33;

    /**
     * Time the previous frame finished, used only by limitFrameRate.
     */
    private long frameStartTimeMs;
    public AccurateSeekVideoPlayer(Context context) {
        this(context, null);
    }

    public AccurateSeekVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean calcViewport() {
        boolean cal = super.calcViewport();
        if (cal) {
            // The native viewport call must run on the GL thread, so it is queued, and
            // requestRender makes sure a frame is drawn even in when-dirty mode.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    ViewPort viewPort = mDrawViewPort;
                    videoPlayerViewPort(viewPort.x, viewPort.y, viewPort.width
                            , viewPort.height);
                }
            });
            requestRender();
        }
        return  true;
    }

    @Override
    protected void init() {
        super.init();
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    protected void limitFrameRate(int fps) {
        try {

            // For example, with fps 30 the budget is 1000/30 = 33 ms, so if 10 ms have passed it
            // sleeps 23 ms. fps 0 throws ArithmeticException, which is caught and logged.
            long diffMs = SystemClock.elapsedRealtime() - frameStartTimeMs;
            long needSleepMs = 1000 / fps - diffMs;
            if (needSleepMs > 0) {
                SystemClock.sleep(needSleepMs);
            }
            // Taken after the sleep, so the next frame's budget counts from here.
            frameStartTimeMs = SystemClock.elapsedRealtime();
        } catch (Throwable e) {
            BZLogUtil.e(TAG, e);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        videoPlayerOnDrawFrame();
        // Keeps the division below away from zero or negative values from native init.
        if (averageDuration <= 0) {
            averageDuration = 30;
        }
        limitFrameRate(1000 / averageDuration);
    }

    protected void onVideoInfoAvailable(int width, int height, int rotation) {
        videoWidth = width;
        videoHeight = height;

        // For 90 or 270 degree rotation the sides are swapped, so the viewport fits the displayed
        // orientation.
        if (rotation == 90 || rotation == 270) {
            videoWidth = height;
            videoHeight = width;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                calcViewport();
            }
        });
    }

    @Override
    public void onPause() {
        // Queued before super.onPause so the native call runs on the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                videoPlayerOnActivityPause();
            }
        });
        super.onPause();
    }

    public void pause() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        videoPlayerPause(true);
    }

    /**
     * 不管是暂停还是播放状态都可以快进,快进完以后继续播放
     * @param timestampUs  时间戳
     */
    public void seek(long timestampUs) {
        // Pausing first stops continuous drawing while the native seek runs. Playback then resumes
        // whatever the earlier state was.
        pause();
        videoPlayerSeek(timestampUs);
        start();
    }

    public void setDataSource(String path) {
        averageDuration = videoPlayerInit(path);
        BZLogUtil.d(TAG, "setDataSource averageDuration=" + averageDuration);
    }

    public void start() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        videoPlayerPause(false);
    }

    private native void videoPlayerPause(boolean pause);
    private native void videoPlayerOnActivityPause();
    private native int videoPlayerInit(String path);
    public native int videoPlayerOnDrawFrame();
    public native int videoPlayerSeek(long timestampUs);
    public native void videoPlayerViewPort(int x, int y, int width, int height);
    public native int videoPlayerRelease();
    public native void videoPlayerSetPlayLoop(boolean loop);

}
