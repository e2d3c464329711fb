/*
 * Binds the native video decode cache as static JNI calls. create returns a long handle that every
 * other method takes, and destroy frees it. Frames reach Java through the DecodeFrameReceiver
 * registered with registerFrameUploader. The frame cache count and scale ratio are set per handle,
 * and seek takes a float time while findOneVideoFrame takes long pts values.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.DecodeFrameReceiver;
import com.cydelor.common.utils.LogUtils;

public class NativeVideoDecodeCacheCore {

    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.e("NativeDecodeCacheCore", "load ffmpeg.so error");
        }
    }

    public native static long create(Context context);

    public native static void destroy(long ptr);

    public native static void registerFrameUploader(long ptr, DecodeFrameReceiver uploader);

    public native static boolean findOneVideoFrame(long ptr, long destPts, long lastPts);

    public native static void startDecode(long ptr);

    public native static int loadRes(long ptr, String path);

    public native static void setFrameCacheCounts(long ptr, int itemCounts);

    public native static void setVideoScaleRatio(long ptr, float ratio);

    public native static void seek(long nativeCacheCorePtr, float time);

    public native static void flush(long nativeCacheCorePtr);

    public native static long getCurrentPos(long ptr);

    public native static int getPtsLeft(long ptr);

    public native static int getPtsRight(long ptr);
}
