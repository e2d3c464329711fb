/*
 * Static helpers that read media information through NativeMediaEditor. Most guard an empty path
 * with an empty-style result: 0 fps, a 0x0 Point, null index arrays or an unfilled VideoPtsInfo.
 * getMediaDuration and detectAudioEncoderType pass the path straight through. The two index
 * methods parse a comma-separated string from native code into a long array.
 */
package com.cydelor.codecsdk.ffmpeg.util;

import android.graphics.Point;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.nativecodec.NativeMediaEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegUtil {

    private static final String TAG = "FFmpegUtil";

    public static float getVideoFPS(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return NativeMediaEditor.getVideoFPS(path);
    }

    public static Point getVideoSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return new Point(0, 0);
        }

        int[] size = new int[2];
        // The native call fills size with width then height, which become the Point's x and y.
        NativeMediaEditor.getVideoSize(path, size);
        return new Point(size[0], size[1]);
    }

    @Deprecated
    public static long[] getVideoKeyFrameIndex(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String indexStr = NativeMediaEditor.getVideoKeyFrameIndex(path);
        LogUtils.info(TAG, "key frame index: " + indexStr);

        if (TextUtils.isEmpty(indexStr)) {
            return null;
        }

        // A trailing comma is dropped first; for example, "0,30,60," becomes "0,30,60" and splits
        // into three entries.
        if (indexStr.endsWith(",")) {
            indexStr = indexStr.substring(0, indexStr.length() - 1);
        }
        String[] indexArray = indexStr.split(",");

        if (indexArray == null || indexArray.length == 0) {
            return null;
        }

        int len = indexArray.length;
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            try {
                // Each entry is parsed as a float and truncated, so "12.9" gives 12. Entries that
                // fail to parse are skipped, so the result can be shorter than the input, or
                // empty.
                list.add((long) Float.parseFloat(indexArray[i]));
            } catch (NumberFormatException e) {
            }
        }

        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }

        return result;
    }

    /**
     * 获取帧所在索引
     */
    @Deprecated
    public static long[] getVideoFrameIndex(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String indexStr = NativeMediaEditor.getVideoFrameIndex(path);
        LogUtils.info(TAG, "key frame index: " + indexStr);

        if (TextUtils.isEmpty(indexStr)) {
            return null;
        }

        if (indexStr.endsWith(",")) {
            indexStr = indexStr.substring(0, indexStr.length() - 1);
        }
        String[] indexArray = indexStr.split(",");

        if (indexArray == null || indexArray.length == 0) {
            return null;
        }

        int len = indexArray.length;
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            try {
                list.add((long) Float.parseFloat(indexArray[i]));
            } catch (NumberFormatException e) {
            }
        }

        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }

        // Unlike getVideoKeyFrameIndex, these indices are sorted ascending before they are
        // returned.
        Arrays.sort(result);
        return result;
    }

    public static VideoPtsInfo getVideoPtsInfo(String path) {
        VideoPtsInfo ptsInfo = new VideoPtsInfo();
        if (TextUtils.isEmpty(path)) {
            return ptsInfo;
        }

        // A failed native read is only logged. The possibly unfilled ptsInfo is still returned, so
        // callers cannot tell failure from the result alone.
        if (!NativeMediaEditor.getVideoPtsInfo(path, ptsInfo)) {
            LogUtils.error(TAG, "getVideoPtsInfo error");
        }

        LogUtils.info(TAG, "ptsInfo: " + ptsInfo.toString());
        return ptsInfo;
    }

    public static long getMediaDuration(String path) {
        // There is no empty-path guard here; the path goes to native code as given.
        return NativeMediaEditor.getMediaDuration(path);
    }

    public static int detectAudioEncoderType(String path) {
        return NativeMediaEditor.detechAudioCodecID(path);
    }

    public static void initFFmpeg() {
        NativeMediaEditor.initFFMpeg();
    }

}
