/*
 * Probes decoder capacity by creating and starting AVC decoders one after another for a given
 * size. It stops when a width-based cap is reached or when creation fails, then stops and releases
 * every decoder it made and returns the count. The decoders live in a local list, so none of them
 * outlives the call.
 */
package com.cydelor.slideplayersdk.manager;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Counts how many AVC decoders can be created at the same time for a given size.
 */
@Deprecated
public final class CodecCapacityDetector {

    /**
     * If configure or start throws, the codec is released before the exception is rethrown. This
     * way a failed attempt leaves no codec outside the caller's list.
     */
    private static MediaCodec createDecoder(MediaFormat format) throws IOException {
        MediaCodec mediaCodec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        try {
            mediaCodec.configure(format, null, null, 0);
            mediaCodec.start();
        } catch (RuntimeException e) {
            mediaCodec.release();
            throw e;
        }
        return mediaCodec;
    }

    private static int getMaxCodecCountForWidth(int width) {
        // For example, width 1920 gives 11, width 1280 gives 6 and width 720 gives 4.
        if (width >= 1920) {
            return 11;
        } else if (width >= 1280) {
            return 16 - 10;
        } else {
            return 20 - 16;
        }
    }

    public static int detectMaxCodecCount(int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        List<MediaCodec> mediaCodecList = new ArrayList<>();
        int currentCount = 0;
        try {
            int maxMediaCodecCount = getMaxCodecCountForWidth(width);
            // The first failure ends the loop. currentCount then equals the number of decoders
            // that started.
            for (int i = 0; i < maxMediaCodecCount; i++) {
                mediaCodecList.add(createDecoder(format));
                currentCount++;
                Log.e("SPCodecCapacityDetector", "current count: " + currentCount);
            }
        } catch (IllegalArgumentException e) {
            Log.e("SPCodecCapacityDetector", "exception: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("SPCodecCapacityDetector", "exception: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("SPCodecCapacityDetector", "exception: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Every created decoder is stopped and released even after an exception. Errors here
            // are swallowed so that one failed release does not skip the rest.
            for (MediaCodec mediaCodec : mediaCodecList) {
                try {
                    mediaCodec.stop();
                    mediaCodec.release();
                } catch (Exception e) {

                }
            }
            mediaCodecList.clear();
            Log.e("SPCodecCapacityDetector", "release mediaCodec, count: " + currentCount);
        }
        return currentCount;
    }

}
