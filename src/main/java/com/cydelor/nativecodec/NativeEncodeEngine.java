/*
 * Binds a native encoder as static JNI calls, with library loading and FFmpeg setup done in the
 * static block. create returns a long handle that every other method takes. Video arrives as byte
 * arrays through addVideoData, and both startRecord, given a NativeEncodeParam, and addVideoData
 * return a boolean result.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.common.utils.LogUtils;

public final class NativeEncodeEngine {
    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.e("NativeEncodeEngine", "load ffmpeg.so error");
        }
    }

    public native static long create(Context context, boolean bUseHwEncoder);

    public native static void init(long ptr);

    public native static void release(long ptr);

    public native static boolean startRecord(long ptr, NativeEncodeParam encodeParam);

    public native static void glReleaseIfNeeded(long ptr);

    public native static boolean addVideoData(long ptr, byte[] buffer);

    public native static void stopRecord(long ptr);

}
