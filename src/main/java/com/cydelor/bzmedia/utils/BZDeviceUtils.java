package com.cydelor.bzmedia.utils;

import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Device capabilities the media code asks about.
 */
public class BZDeviceUtils {

    /**
     * True when the platform lists an H.264 decoder.
     */
    public static boolean hardDecoderEnable() {
        // 1280x720 is only a probe size; a decoder that cannot take this size is not found.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format) != null;
    }
}
