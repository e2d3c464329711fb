package com.cydelor.nativeslide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cydelor.common.utils.LogUtils;

/**
 * JNI wrapper of the native slide renderer. Handles returned by nCreateSlideEngine and nCreateView
 * are positive; 0 means failure.
 */
public class NativeSlideEngine {

    static {
        try {
            System.loadLibrary("slideengine");
        } catch (Exception e) {
            LogUtils.e("NativeSlideEngine", "load library failed: " + e);
        }
    }

    /**
     * Returns 0 on failure; check it before passing the handle to any other call.
     */
    public static native long nCreateSlideEngine(Context context);

    /**
     * The handle must not be passed to any call after this.
     */
    public static native void nDeleteSlideEngine(long engine);

    public static native void nSetAssetsPath(long engine, String path);

    public static native void nSetCallback(long engine, NativeSlideCallback callback);

    /**
     * Takes no engine handle.
     */
    public static native void nSetLogLevel(int level);

    /**
     * Returns a view handle inside engine, 0 on failure. Every per-view call takes both handles.
     */
    public static native long nCreateView(long engine, int viewType);

    public static native void nLoadSlideCombo(long engine, long view, String path, boolean autoProgress);

    public static native void nLoadDyTextRes(long engine, long view, String path, boolean autoProgress);

    public static native void nLoadGlobalFilters(long engine, String path, boolean autoProgress);

    public static native void nExchangeImage(long engine, long view, String slot, String path);

    public static native void nExchangeImageData(long engine, long view, String slot, Bitmap bitmap);

    public static native void nExtraImageData(long engine, long view, Bitmap bitmap);

    public static native void nExchangeImagePixelData(long engine, long view, String slot, byte[] data, int width, int height, int rotation, int format, float[] crop);

    public static native void nExtraImagePixelData(long engine, long view, byte[] data, int width, int height, int rotation, int format, float[] crop);

    /**
     * texId is a GL texture name and means something only in the GL context it was made in, or one
     * sharing with it.
     */
    public static native void nglExchangeImageTexture(long engine, long view, String slot, int texId, int width, int height, int rotation, int handedness, float[] crop);

    public static native void nExtraImageTexture(long engine, long view, int texId, int width, int height, int rotation, int handedness, float[] crop);

    /**
     * NV21 is 4:2:0, so data holds width*height*3/2 bytes; 640x480 needs 460,800.
     */
    public static native void nGLSetVideoDataNv21(long engine, long view, byte[] data, int width, int height);

    public static native void nGLSetVideoTexture(long engine, long view, int texId, int width, int height, int rotation, int flip, float[] crop);

    public static native void setViewBlendMode(long engine, long view, int mode);

    public static native void nSetViewROI(long engine, long view, float x, float y, float w, float h);

    public static native void nSetVisible(long engine, long view, boolean visible);

    public static native void nSetBoxParam(long engine, long view, float cx, float cy, float w, float h, float rotate);

    public static native void nSetDyTextLifeTime(long engine, long view, int start, int end);

    public static native void nSetDyTextStringParam(long engine, long view, int index, String key, String value, String extra);

    public static native void nSetDyTextFloatParam(long engine, long view, int index, String key, float v1, float v2);

    public static native void nSetFrameRate(long engine, float fps);

    public static native void nSetLifeTime(long engine, float lifeTimeMs);

    public static native void nSetSizeParams(long engine, String key, int width, int height);

    public static native int[] nGetRenderSize(long engine);

    public static native void nSetDisplayParams(long engine, String key, int[] values);

    public static native void nSetRenderDisabled(long engine, boolean disabled);

    public static native void nSetWatermark(long engine, Bitmap bitmap, RectF rect);

    public static native void nShowWatermark(long engine, boolean show);

    public static native void nOperate(long engine, int op, float value);

    public static native void nOperateSeekTo(long engine, float timeMs);

    public static native float nGetCurrentProgress(long engine);

    public static native long nGetCurrentFrameIdx(long engine);

    public static native long nGetCurrentTimeIdx(long engine);

    /**
     * GL setup needs an EGL context current on the calling thread.
     */
    public static native void nInitGL(long engine);

    public static native void nUninitGL(long engine);

    public static native int nglRender(long engine);

    public static native int nglRenderForRecord(long engine, int frameIndex);

    public static native void nglDrawToScreen(long engine, int target);

    /**
     * buffer must hold a full YUV frame of width x height. For 4:2:0 that is width*height*3/2
     * bytes, so 1280x720 needs 1,382,400.
     */
    public static native void nReadPixelToYUV(long engine, byte[] buffer, int width, int height);
}
