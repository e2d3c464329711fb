/*
 * Binds the native audio decode cache as static JNI calls. create returns a long handle that the
 * other methods take first, and destroy frees it. Decoded audio reaches Java through the
 * AudioFrameReceiver passed to registerFrameUploader.
 */
package com.cydelor.nativecodec;

import android.content.Context;

import com.cydelor.codecsdk.ffmpeg.AudioFrameReceiver;
import com.cydelor.common.utils.LogUtils;

public class NativeAudioDecodeCacheCore {

    static {
        try {
            System.loadLibrary("bzffmpeg");
            System.loadLibrary("bzffmpegcmd");
            System.loadLibrary("CodecEngine");
            // Initialising NativeMediaEditor runs its static block, which already calls
            // initFFMpeg, so this call runs it again.
            NativeMediaEditor.initFFMpeg();
        } catch (Exception e) {
            LogUtils.e("NativeDecodeCacheCore", "load ffmpeg.so error");
        }
    }

    public native static long create(Context context);

    public native static void destroy(long ptr);

    public native static int getChannelCounts(long ptr);

    public native static void registerFrameUploader(long ptr, AudioFrameReceiver audioFrameReceiver);

    public native static void startDecode(long ptr);//开始解码线程

    public native static int loadRes(long nativeCacheCorePtr, String path);


    public native static int getSampleRate(long nativeCacheCorePtr);

    public native static boolean dequeueAudioBuffer(long nativeCacheCorePtr);

    public native static void seek(long nativeCacheCorePtr, float time);

    public native static void flush(long nativeCacheCorePtr);

    public native static void setFrameCacheCounts(long ptr, int counts);
}
