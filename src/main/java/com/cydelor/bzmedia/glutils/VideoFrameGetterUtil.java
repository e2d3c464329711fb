package com.cydelor.bzmedia.glutils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;

import com.cydelor.bzmedia.utils.BZLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Grabs a video's frames by time (ms) for export, as Bitmaps or as a GL texture. init returns
 * a handle (0 when the video cannot be opened); frames come from MediaMetadataRetriever, which
 * picks its own decoder, so softDecode has no effect here.
 */
public class VideoFrameGetterUtil {

    private static final String TAG = "VideoFrameGetterUtil";
    /**
     * Guarded by the class lock, since every public method is synchronized; handles start at 1, so
     * none is 0.
     */
    private static final Map<Long, Getter> getters = new HashMap<>();
    private static long nextHandle = 1;

    private static class Getter {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int width;
        int height;
        /**
         * -1 until the first frame is uploaded; each new frame replaces the texture.
         */
        int textureId = -1;
    }

    public static synchronized long init(String path, boolean softDecode) {
        Getter getter = new Getter();
        try {
            getter.retriever.setDataSource(path);
            // The size comes from metadata; missing or non-numeric values read as 0.
            getter.width = parse(getter.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            getter.height = parse(getter.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            BZLogUtil.e(TAG, "init failed: " + path);
            return 0;
        }
        long handle = nextHandle++;
        getters.put(handle, getter);
        return handle;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static synchronized Bitmap getVideoFrame4Bitmap(long handle, long timeMs) {
        Getter getter = getters.get(handle);
        if (getter == null) {
            return null;
        }
        // getFrameAtTime takes microseconds, so 1500 ms becomes 1,500,000; OPTION_CLOSEST also
        // allows frames that are not sync frames.
        return getter.retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    /**
     * Uploads the frame at timeMs into this handle's texture (current GL context needed); -1 when
     * there is no frame.
     */
    public static synchronized int getVideoFrame(long handle, long timeMs) {
        Getter getter = getters.get(handle);
        Bitmap bitmap = getVideoFrame4Bitmap(handle, timeMs);
        if (getter == null || bitmap == null) {
            return -1;
        }
        if (getter.textureId > 0) {
            // The old texture is deleted first, so each handle holds at most one texture.
            GLES20.glDeleteTextures(1, new int[]{getter.textureId}, 0);
        }
        getter.textureId = BZOpenGlUtils.loadTexture(bitmap);
        // texImage2D has already copied the pixels, so the bitmap is freed at once.
        bitmap.recycle();
        return getter.textureId;
    }

    public static synchronized int getVideoWidth(long handle) {
        Getter getter = getters.get(handle);
        return getter == null ? 0 : getter.width;
    }

    public static synchronized int getVideoHeight(long handle) {
        Getter getter = getters.get(handle);
        return getter == null ? 0 : getter.height;
    }

    public static synchronized void release(long handle) {
        Getter getter = getters.remove(handle);
        if (getter != null) {
            try {
                // Errors here are ignored; the handle has already left the map.
                getter.retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
