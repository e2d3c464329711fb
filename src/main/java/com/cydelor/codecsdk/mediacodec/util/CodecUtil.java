/*
 * Static helpers that pick tracks from a MediaExtractor and read the duration, frame rate and max
 * input size of media. findAudioTrack and findVideoTrack try an exact codec MIME through
 * selectTrack and then fall back to the broad "audio/" or "video/" prefix. The video index they
 * return can be passed to findVideoFPS. Most readers log a failed lookup and return a fallback
 * such as 0, 25 or -1, while getVideoDuration lets data-source and parse errors reach the caller.
 */
package com.cydelor.codecsdk.mediacodec.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;

public final class CodecUtil {
    private static final String TAG = "CodecUtil";

    /**
     * Prefers an AAC track and otherwise takes the first track of any audio type, returning its
     * index or -1 when neither search matches.
     */
    public static int findAudioTrack(MediaExtractor extractor) {
        int audioTrack = selectTrack(extractor, MediaFormat.MIMETYPE_AUDIO_AAC);
        if (audioTrack < 0) {
            audioTrack = selectTrack(extractor, "audio/");
        }
        return audioTrack;
    }

    /**
     * The result is the container's duration metadata parsed as a long; missing or empty metadata
     * gives 0 and a negative value is clamped to 0. Errors from setDataSource or parseLong are not
     * caught here, but the finally block still releases the retriever.
     */
    public static long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long videoDuration = 0;
            if (!TextUtils.isEmpty(duration)) {
                videoDuration = Long.parseLong(duration);
                videoDuration = Math.max(videoDuration, 0);
            }
            return videoDuration;
        } finally {
            try {
                // A failed release is only logged, so it neither replaces the returned duration
                // nor hides an exception already thrown.
                retriever.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "retriever release error: " + e.toString());
            }
        }
    }

    /**
     * Returns 0 for a negative track such as the -1 from findVideoTrack, for a format without a
     * frame rate, and for any other lookup error; unlike getFrameRate it never substitutes 25.
     */
    public static int findVideoFPS(MediaExtractor extractor, int track) {
        if (track < 0) {
            return 0;
        }
        int frameRate = 0;
        try {
            MediaFormat videoFormat = extractor.getTrackFormat(track);
            try {
                // MediaFormat.getInteger throws NullPointerException when the key is absent, so
                // that case is logged on its own; other failures fall through to the outer catch.
                frameRate = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (NullPointerException e) {
                LogUtils.e(TAG, "not found key: " + MediaFormat.KEY_FRAME_RATE);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "findVideoFPS error: " + e.toString());
        }
        return frameRate;
    }

    /**
     * Only an absent key is caught; both that case and a stored value of 0 or less become 25. For
     * example, a stored 30 returns 30 and a stored 0 returns 25.
     */
    public static int getFrameRate(MediaFormat inVideoFormat) {
        int frameRate;
        try {
            frameRate = inVideoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (NullPointerException e) {
            frameRate = 25;
            LogUtils.e(TAG, "KEY_FRAME_RATE not exits use default " + frameRate);
        }
        if (frameRate <= 0) {
            frameRate = 25;
        }
        return frameRate;
    }

    /**
     * Same two-step search as findAudioTrack: an AVC track first, then any "video/" track, or -1.
     */
    public static int findVideoTrack(MediaExtractor extractor) {
        int videoTrack = selectTrack(extractor, MediaFormat.MIMETYPE_VIDEO_AVC);
        if (videoTrack < 0) {
            videoTrack = selectTrack(extractor, "video/");
        }
        return videoTrack;
    }

    /**
     * -1 means the key is absent or could not be read as an int, so callers must check it before
     * using it as a buffer size.
     */
    public static int getMaxInputSize(MediaFormat mediaFormat) {
        int maxInputSize = -1;
        try {
            maxInputSize = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        } catch (Exception e) {
            LogUtils.e(TAG, "format max_input_size null");
        }
        return maxInputSize;
    }

    /**
     * A pure prefix test: "video/avc" gives true and "audio/mp4a-latm" gives false.
     */
    public static boolean isVideoMime(String mimeType) {
        return mimeType.startsWith("video/");
    }

    /**
     * Scans tracks in index order and returns the first whose MIME starts with mimePrefix, so a
     * full MIME string also works as an exact match. It only finds the index and does not select
     * the track on the extractor. Any exception, including a track without a MIME string, ends the
     * scan and yields -1.
     */
    public static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        try {
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith(mimePrefix)) {
                    LogUtils.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
                    return i;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Extractor selected track error: " + e.toString());
        }
        return -1;
    }
}
