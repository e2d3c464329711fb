package com.cydelor.hostshadows;

import android.media.MediaMetadataRetriever;

import com.cydelor.nativecodec.NativeMediaEditor;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.base.util.VideoInfoUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the FFmpeg library behind NativeMediaEditor (libbzffmpeg, not available on
 * the JVM): media info comes from MediaMetadataRetriever and MediaExtractor. Robolectric's
 * extractor gives no sample times, so getVideoPtsInfo reports failure, and clipAudio (an FFmpeg
 * command) reports failure too.
 */
@Implements(NativeMediaEditor.class)
public class ShadowNativeMediaEditor {

    @Implementation
    protected static long getMediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Implementation
    protected static boolean getVideoSize(String path, int[] size) {
        VideoInfo info = new VideoInfo();
        VideoInfoUtils.readVideoInfo(RuntimeEnvironment.getApplication(), path, info);
        size[0] = info.width;
        size[1] = info.height;
        return info.width > 0 && info.height > 0;
    }

    @Implementation
    protected static float getVideoFPS(String path) {
        VideoInfo info = new VideoInfo();
        VideoInfoUtils.readVideoInfo(RuntimeEnvironment.getApplication(), path, info);
        return info.frameRate;
    }

    @Implementation
    protected static boolean getVideoPtsInfo(String path, VideoPtsInfo info) {
        return false;
    }

    @Implementation
    protected static int clipAudio(String src, String dst, long from, long len) {
        return -1;
    }
}
