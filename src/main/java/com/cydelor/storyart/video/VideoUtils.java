/*
 * Static helpers for video work: picking a transcode width from the video's size and rotation and
 * the screen width, reading durations through BZMedia, and formatting milliseconds as seconds with
 * one decimal.
 */
package com.cydelor.storyart.video;

import android.os.Build;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.glutils.BZOpenGlUtils;
import com.cydelor.bzmedia.utils.BZCPUTool;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.storyart.common.util.IoUtils;

import java.util.concurrent.TimeUnit;

/***
 * 视频编辑相关接口
 */
public class VideoUtils {
    public static String TAG = "VideoEditUtil";

    /**
     * 获取合适的转码宽度
     *
     * @param path 视频路径
     */
    public static int calcScaledWidth(String path, int allowWith, int allowHeight, int touchScreenWidth) {
        BZLogUtil.d("VideoTranscode", "getMaxScaleWidth: " + allowWith + ":" + allowHeight);
        // minWidth, a third of the screen width, is both the fallback for bad sizes and the lower
        // bound of the result.
        int minWidth = touchScreenWidth / 3;

        if (allowWith <= 0 || allowHeight <= 0)
            return minWidth;

        int width = BZMedia.getVideoWidth(path);
        int height = BZMedia.getVideoHeight(path);
        int rotate = BZMedia.getVideoRotate(path);
        if (width <= 0 || height <= 0) {
            return minWidth;
        }

        int rotatedWidth = width;
        int rotatedHeight = height;
        // A 90 or 270 degree rotation swaps the sides, so the ratio matches the displayed frame.
        if (rotate == 90 || rotate == 270) {
            rotatedWidth = height;
            rotatedHeight = width;
        }
        float videoRatio = 1.0f * rotatedWidth / rotatedHeight;

        // Sizes only scale up on screens wider than 750. Example: a screen of 1080 gives 1.44, and
        // a 720x1280 box with a 1920x1080 video rotated 90 has equal ratios, so the width is
        // 720*1.44 = 1036.
        float scaleRatio = touchScreenWidth / 750.f;
        int scaledWidth = allowWith;
        // A box whose ratio is at least the video's is bound by width; otherwise the width follows
        // from the bound height.
        if ((1.0f * allowWith / allowHeight) >= videoRatio) {
            if (scaleRatio > 1) {
                scaledWidth = (int) (scaleRatio * allowWith);
            }
        } else {
            int scaledHeight = allowHeight;
            if (scaleRatio > 1) {
                scaledHeight = (int) (scaleRatio * allowHeight);
            }
            scaledWidth = (int) (scaledHeight * videoRatio);
        }

        // 以下调用的结果未被使用
        TranscodeSupport.check();
        BZCPUTool.getMaxCpuFreq();
        if (Build.VERSION.SDK_INT >= 18 && BZOpenGlUtils.detectOpenGLES30()) {
        }

        // Capped at 1080, then raised to minWidth, so minWidth wins if it is above 1080.
        int finalWith = Math.min(1080, scaledWidth);
        if (finalWith < minWidth) {
            BZLogUtil.e(TAG, "getMaxScaleWidth: targetWith < originalWidth");
            finalWith = minWidth;
        }
        BZLogUtil.d("VideoTranscode", "视频原始宽高: " + width + ":" + height);
        BZLogUtil.d("VideoTranscode", "getMaxScaleWidth: originalwidth= [" +
                minWidth + "], after change width = [" + finalWith + "]");
        return finalWith;
    }

    /**
     * 获取视频总时长
     */
    public static long getMediaDuration(String video) {
        return BZMedia.getMediaDuration(video);
    }

    public static long getTimeMillis() {
        return IoUtils.getTimeMillis();
    }

    /**
     * @param ms 毫秒
     */
    public static String formatDuration(long ms) {
        // Truncates to whole seconds plus one tenths digit, e.g. 12345 gives 12.3s and 999 gives
        // 0.9s.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);

        String durationStr = "" + seconds;
        long remainder = (ms - seconds * 1000);
        durationStr += ".";
        durationStr += (int) (remainder / 100);
        durationStr += "s";
        return durationStr;
    }

}
