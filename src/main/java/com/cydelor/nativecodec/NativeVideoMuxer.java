/*
 * Binds a native muxer as static JNI calls. create returns a long handle, setAudioMode and mux act
 * on it, and destroy frees it. mux takes audio and video input paths, an array of cut times as
 * strings, an output path and a NativeActionCallback.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.common.utils.LogUtils;

public final class NativeVideoMuxer {
    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.e("NativeMediaEditor", "load ffmpeg.so error");
        }
    }

    public native static long create(Context context);

    public native static void destroy(long ptr);

    public native static void mux(long ptr, String audio, String video, String[] cutTimeArr, String output, NativeActionCallback callable);

    public native static void setAudioMode(long ptr, int mode);
}
