/*
 * Loads a native texture library and tracks whether OpenGL ES 3.0 is usable, which needs both a
 * device check and a successful load of GLESv3. Native cropping uses a handle from initCropTexture
 * that the other crop methods take as their first argument.
 */
package com.cydelor.bzmedia;

import android.app.ActivityManager;
import android.content.Context;

public class TextureUtil {
    private static boolean DETECT_OPEN_GLES30;
    private static boolean LOADER_GLES30 = true;

    static {
        try {
            System.loadLibrary("textureutil");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Throwable is caught because a missing library is reported as an Error; the result marks
        // ES 3.0 unavailable.
        try {
            System.loadLibrary("GLESv3");
        } catch (Throwable e) {
            LOADER_GLES30 = false;
        }
    }

    /**
     * Returns false until the Context overload or setDetectOpenGles30 sets the device flag.
     */
    public static boolean detectOpenGLES30() {
        return DETECT_OPEN_GLES30 && LOADER_GLES30;
    }

    public static boolean detectOpenGLES30(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return false;
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 3.0 is 0x30000 and a 2.0
        // device (0x20000) fails.
        DETECT_OPEN_GLES30 = activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
        return DETECT_OPEN_GLES30 && LOADER_GLES30;
    }

    /**
     * Sets both flags, so true reports ES 3.0 even if GLESv3 failed to load.
     */
    public static void setDetectOpenGles30(boolean isDetect) {
        DETECT_OPEN_GLES30 = isDetect;
        LOADER_GLES30 = isDetect;
    }

    public static native long initCropTexture();

    public static native int releaseCropTexture(long mCropPtr);

    public static native void cropTextureOnPause(long mCropPtr);

    public static native int cropTexture(long mCropPtr, int fbo, int oldTextureId, int newTextureId,
                                         int srcWidth, int srcHeight, int outWidth, int outHeight);

    public static native void cropYUV(byte[] src, byte[] dst, int alignWidth, int alignHeight, int realWidth, int realHeight, int dstWidth, int dstHeight);
}
