/*
 * Gathers native media helpers that take file paths and no handle: clipping audio and reading
 * duration, frame size, frame rate and pts data. Its static block loads the shared codec libraries
 * and calls its own initFFMpeg, which the other native classes also call when they load. Some
 * results come back through caller-supplied objects: an int array for getVideoSize and a
 * VideoPtsInfo for getVideoPtsInfo.
 */
package com.cydelor.nativecodec;

import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.common.utils.LogUtils;

public final class NativeMediaEditor {

    // init loadlib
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

    public native static void initFFMpeg();

    public native static void exitCmd();

    public native static int clipAudio(String src, String dst, long from, long len );

    public native static long getMediaDuration(String video);

    public native static int detechAudioCodecID(String dstPath);

    public native static boolean getVideoSize(String file, int[] size);

    public native static float getVideoFPS ( String inputPath );

    public native static boolean getVideoPtsInfo ( String filePath, VideoPtsInfo info );

    @Deprecated
    public native static String getVideoKeyFrameIndex(String filePath);

    @Deprecated
    public native static String getVideoFrameIndex(String filePath);

}
