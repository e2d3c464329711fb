/*
 * Wraps a native video decoder in static JNI methods that all act on a long handle from create.
 * The class's static block loads the native libraries and initializes FFmpeg once, when the class
 * is first loaded, before any of these methods can run.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.DecodeFrameReceiver;
import com.cydelor.common.utils.LogUtils;

/**
 * 视频解码
 */
public class NativeVideoDecodeCore {

    private static final String TAG = "NativeVideoDecodeCore";

    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            // This runs only after the three loadLibrary calls above have succeeded.
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.e(TAG, "load ffmpeg.so error");
        }
    }


    public native static long create(final Context context);

    public native static void destroy(final long dec);


    /**
     * set the ffmpeg log level.
     */
    public native static void setLogLevel(final int level);

    /**
     * The int result comes straight from native code.
     */
    public native static int init(final long dec, final String filePath);


    /**
     * The position is given in seconds, as a float.
     */
    public native static void seek(final long dec, final float timeS);


    public native static boolean decodeOneFrame(final long dec);

    public native static boolean uploadFrame(final long dec);

    /**
     * Check if the video file is valid for decodeOneFrame.
     */
    public native static boolean isVideoValid(final long dec);


    public native static float getDecodePositionS(final long dec);

    /**
     * Registers the receiver that the native decoder for this handle reports frames to.
     */
    public native static void registerFrameUploader(final long dec, final DecodeFrameReceiver receiver);

}
