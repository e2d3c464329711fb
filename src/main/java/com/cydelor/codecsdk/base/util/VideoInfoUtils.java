package com.cydelor.codecsdk.base.util;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.common.utils.LogUtils;

/**
 * Reads a video's size, duration (ms), rotation and frame rate from its metadata or its
 * video track. Values that cannot be read stay as they were.
 */
public final class VideoInfoUtils {

    private static final String TAG = "VideoInfoUtils";

    public static void readVideoInfo(Context context, String path, VideoInfo info) {
        // A plain path parses to a Uri with no scheme, so UriUtils.getPath returns it unchanged.
        readVideoInfoFromUri(context, Uri.parse(path), info);
    }

    /**
     * Metadata first; the frame rate, which metadata rarely holds, comes from the track.
     */
    public static void readVideoInfoFromUri(Context context, Uri uri, VideoInfo info) {
        readInfoByMetadata(context, uri, info);
        // The extractor also runs when width is missing. It can then overwrite metadata values
        // with the first video track's values.
        if (info.frameRate <= 0 || info.width <= 0) {
            readInfoByExtractor(context, uri, info);
        }
    }

    public static void readInfoByMetadata(Context context, Uri uri, VideoInfo info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String path = UriUtils.getPath(context, uri);
            if (!TextUtils.isEmpty(path)) {
                retriever.setDataSource(path);
            } else {
                retriever.setDataSource(context, uri);
            }
            // Each value falls back to what info already holds when its key is absent or
            // unparsable.
            info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), info.width);
            info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), info.height);
            info.rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), info.rotation);
            // Parsed as an int with the current duration as the fallback, so very large durations
            // are cut to Integer.MAX_VALUE.
            info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), (int) info.duration);
            int frames = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT), 0);
            // Requires duration > 0 to avoid dividing by zero. Example: 300 frames over 10000 ms
            // gives 30 fps.
            if (frames > 0 && info.duration > 0) {
                info.frameRate = frames * 1000f / info.duration;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "metadata read failed: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void readInfoByExtractor(Context context, Uri uri, VideoInfo info) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            String path = UriUtils.getPath(context, uri);
            if (!TextUtils.isEmpty(path)) {
                extractor.setDataSource(path);
            } else {
                extractor.setDataSource(context, uri, null);
            }
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("video/")) {
                    continue;
                }
                // getInteger with a default keeps the old value when the track lacks the key.
                info.width = format.getInteger(MediaFormat.KEY_WIDTH, info.width);
                info.height = format.getInteger(MediaFormat.KEY_HEIGHT, info.height);
                info.rotation = format.getInteger(MediaFormat.KEY_ROTATION, info.rotation);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    // Track duration is in microseconds. For example, 10,000,000 µs becomes 10,000
                    // ms.
                    info.duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                }
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    info.frameRate = format.getNumber(MediaFormat.KEY_FRAME_RATE).floatValue();
                }
                // Only the first video track is read.
                break;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "extractor read failed: " + e);
        } finally {
            extractor.release();
        }
    }

    private static int parseInt(String value, int fallback) {
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            // Parsed as a float and then truncated, so "29.97" gives 29. Anything unparsable gives
            // the fallback.
            return (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
