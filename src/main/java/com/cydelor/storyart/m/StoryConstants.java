/*
 * Shared output locations and helpers for a story's media. Two helpers walk a map of PlayerItem
 * values and pick each item's effective video file: one collects the paths, the other measures
 * durations and opens a frame getter per item. The rest build storage paths, adjust filter
 * intensity, and check filter ids against a fixed list.
 */
package com.cydelor.storyart.m;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.glutils.VideoFrameGetterUtil;
import com.cydelor.bzmedia.utils.BZDeviceUtils;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.storyart.dynamic.PlayerItem;
import com.cydelor.storyart.video.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StoryConstants {
    /**
     * Public folder on external storage, ending with a separator so file names can be appended
     * directly.
     */
    public static final String outputDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "DCIM"
            + File.separator + "InstaStory"
            + File.separator ;
    public static int counter = 0;

    /**
     * isValidId accepts only the ids listed here.
     */
    private static final int[] validFilterIds = new int[]{
            229
    };

    public static final void printLog(String log) {
        System.out.println(log);
    }

    public static List<String> getVideoPaths(HashMap<String, PlayerItem> playerItemHashMap) {
        List<String> videoList = new ArrayList<>();
        if (playerItemHashMap == null || playerItemHashMap.isEmpty()) {
            return videoList;
        }
        // Paths come out in HashMap iteration order, not the order items were added, and equal
        // paths are not merged.
        Iterator iter = playerItemHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry entry = (HashMap.Entry) iter.next();
            PlayerItem item = (PlayerItem) entry.getValue();
            String key = null;
            VideoInfo info = item.videoInfo;
            if (info != null) {
                key = info.getVideoPath();
                // The trans path takes precedence over the clip path, and the clip path over the
                // original video path.
                if (info.getClipPath() != null) {
                    key = info.getClipPath();
                }
                if (info.getTransPath() != null) {
                    key = info.getTransPath();
                }
            }
            // When info is null, key is still null and isEmpty short-circuits, so isMute() is
            // never called on a null info. Muted videos are left out.
            if (TextUtils.isEmpty(key) || info.isMute()) {
                continue;
            }
            videoList.add(key);
        }
        return videoList;
    }

    /**
     * 只返回大小为2个元素的String数组用于显示1到2级目录
     * 比如 返回 Music/Rondo.wav
     *
     * @param path
     */
    public static final String[] getLastTwoPathParts(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // String.split drops trailing empty parts. So "/sdcard/Music/Rondo.wav" gives Music and
        // Rondo.wav, "/sdcard/Music/" gives sdcard and Music, and "/Rondo.wav" gives an empty
        // first part.
        String[] parts = path.split(File.separator);
        // require parts.length>=2
        if (parts == null || parts.length < 2) {
            return null;
        }

        String[] onlyLastTwoLevelPathParts = new String[2];
        onlyLastTwoLevelPathParts[0] = parts[parts.length - 2];
        onlyLastTwoLevelPathParts[1] = parts[parts.length - 1];

        return onlyLastTwoLevelPathParts;
    }

    public static float adjustForFilter(Filter filter, float intensity) {
        // Pixel 滤镜强度处理
        if ("Pixel".equals(filter.getParentName())) {
            String name = filter.getEnglishName();
            if (name.equals("P2") || name.equals("P3")) {
                intensity = intensity / 2f;
            } else {
                intensity = 1 - intensity / 2f;
            }
        }
        return intensity;
    }

    public static String getFontTemplateDir(Context context, int id) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "template" + File.separator + "a_font" + File.separator + id + File.separator;
    }

    /**
     * Same folder as getMvTemplatePath, but with a trailing separator.
     */
    public static String getMvTemplateDir(Context context, int id) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "template" + File.separator + "a_mv" + File.separator + id + File.separator;
    }

    public static String getMvTemplatePath(Context context, int id) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "template" + File.separator + "a_mv" + File.separator + id;
    }

    public static String getStoryDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "story" + File.separator;
    }

    public static long prepareVideosMaxDuration(HashMap<String, PlayerItem> playerItemHashMap) {
        long maxVideoDuration = 0;
        if (playerItemHashMap == null || playerItemHashMap.isEmpty()) {
            return maxVideoDuration;
        }
        Iterator iter = playerItemHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            HashMap.Entry entry = (HashMap.Entry) iter.next();
            PlayerItem item = (PlayerItem) entry.getValue();
            String key = null;
            VideoInfo info = item.videoInfo;
            if (info != null) {
                key = info.getVideoPath();
                if (info.getClipPath() != null) {
                    key = info.getClipPath();
                }
                if (info.getTransPath() != null) {
                    key = info.getTransPath();
                }
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
            }
            // Items without VideoInfo leave key null and are skipped.
            if (key == null) {
                continue;
            }
            // Unlike getVideoPaths, muted items count here. Each item with a path also gets a new
            // frame getter handle stored on it, using software decoding when the device's hardware
            // decoder is not enabled.
            maxVideoDuration = Math.max(BZMedia.getMediaDuration(key), maxVideoDuration);
            item.frameGetterHandle = VideoFrameGetterUtil.init(key, !BZDeviceUtils.hardDecoderEnable());
        }
        return maxVideoDuration;
    }

    public static boolean isValidId(int anInt) {
        for (int id : validFilterIds) {
            if (id == anInt) {
                return true;
            }
        }

        return false;
    }

    public static boolean isValidIdString(String strId) {
        if (!TextUtils.isEmpty(strId)) {
            try {
                // Non-numeric text, including surrounding spaces, throws here and ends as false.
                int anInt = Integer.valueOf(strId);
                return isValidId(anInt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
