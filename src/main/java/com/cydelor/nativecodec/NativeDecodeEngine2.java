/*
 * Binds a native video decode engine as static JNI calls. create returns a long handle that the
 * per-instance methods use until destroy, and decoded frames go to the DecodeFrameReceiver
 * registered for that handle.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.DecodeFrameReceiver;
import com.cydelor.common.utils.LogUtils;

public class NativeDecodeEngine2 {

    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.e("NativeDecodeEngine2", "load ffmpeg.so error");
        }
    }

    public native static long create(Context context, boolean isSingleDecodeThread);

    public native static void destroy(long ptr);

    public native static void registerFrameUploader(long ptr, DecodeFrameReceiver uploader);

    public native static int init(long ptr, String videoPath);

    /**
     * Takes no handle, so it is not tied to any one engine.
     */
    public native static void setLogLevel(int level);

    public native static void decodeVideo(long ptr, long pts);

}
