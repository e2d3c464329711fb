package com.cydelor.bzmedia;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.VideoMuxer;
import com.cydelor.codecsdk.base.param.MediaParam;
import com.cydelor.codecsdk.base.util.MediaInfoUtil;
import com.cydelor.codecsdk.base.util.VideoInfoUtils;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.mediacodec.muxer.VideoAudioMuxer;
import com.cydelor.bzmedia.glutils.BaseProgram;
import com.cydelor.bzmedia.glutils.FrameBufferUtil;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.opengllib.egl.EglContext;

import android.net.Uri;
import android.opengl.GLES20;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The media facade the app calls: init at start, media info, putting audio into a video, and
 * the GL context and texture crop of the export loops.
 * The audio jobs run synchronously through VideoAudioMuxer (MediaExtractor + MediaMuxer); it
 * takes the first audio path, replaces the video's audio track with it (cut to the video's
 * length) and ignores the volumes. They return 0 on
 * success and -1 on failure.
 */
public class BZMedia {

    private static final String TAG = "BZMedia";
    private static Context appContext;
    private static boolean debug;
    /**
     * Maps handles to EGL contexts and Crop objects; it is shared across threads, so every access
     * holds the BZMedia class lock.
     */
    private static final Map<Long, Object> glObjects = new HashMap<>();
    /**
     * Starts at 1, so 0 stays free as the failure result of initGLContext.
     */
    private static long nextHandle = 1;

    private static class Crop {
        FrameBufferUtil frameBuffer;
        /**
         * false: the crop draws the source texture without flipping it.
         */
        BaseProgram program = new BaseProgram(false);
    }

    public static void init(Context context, boolean debugMode) {
        // The application context, so no Activity is held by the static field.
        appContext = context.getApplicationContext();
        debug = debugMode;
        TextureUtil.detectOpenGLES30(appContext);
        BZLogUtil.d(TAG, "init, debug: " + debug);
    }

    private static VideoInfo readVideoInfo(String path) {
        VideoInfo info = new VideoInfo();
        // Without init or with a missing file, the fields stay as new VideoInfo left them.
        if (appContext != null && path != null && new File(path).exists()) {
            VideoInfoUtils.readInfoByMetadata(appContext, Uri.fromFile(new File(path)), info);
        }
        return info;
    }

    /**
     * Duration in ms of a video or audio file; 0 when unknown.
     */
    public static long getMediaDuration(String path) {
        // The audio info loader is used for videos too.
        AudioInfo info = new AudioInfo();
        if (appContext != null && path != null && new File(path).exists()) {
            MediaInfoUtil.loadAudioInfo(appContext, Uri.fromFile(new File(path)), info);
        }
        return info.duration;
    }

    public static int getVideoWidth(String path) {
        return readVideoInfo(path).width;
    }

    public static int getVideoHeight(String path) {
        return readVideoInfo(path).height;
    }

    public static int getVideoRotate(String path) {
        return readVideoInfo(path).rotation;
    }

    public static int mixAudios2Video(String outputPath, String videoPath, String[] audioPaths, OnActionListener listener) {
        return muxAudio(outputPath, videoPath, audioPaths, listener);
    }

    public static int addBackgroundMusic(String videoPath, String outputPath, String musicPath,
                                         float videoVolume, float musicVolume, OnActionListener listener) {
        // The volumes are not passed on; the music becomes the only audio path.
        return muxAudio(outputPath, videoPath, new String[]{musicPath}, listener);
    }

    private static int muxAudio(String outputPath, String videoPath, String[] audioPaths,
                                final OnActionListener listener) {
        // Fails before any muxer exists; the listener still hears fail once.
        if (appContext == null || audioPaths == null || audioPaths.length == 0) {
            BZLogUtil.e(TAG, "muxAudio: not initialised or no audio");
            if (listener != null) {
                listener.fail();
            }
            return -1;
        }
        // An array so the anonymous callback can set it; it is read right after start returns,
        // because the muxer runs synchronously.
        final boolean[] done = {false};
        VideoAudioMuxer muxer = new VideoAudioMuxer(appContext);
        muxer.setCallback(new VideoMuxer.MuxerCallback() {
            @Override
            public void onStart(VideoMuxer m) {
            }

            @Override
            public void onProgress(VideoMuxer m, float progress) {
                if (listener != null) {
                    listener.progress(progress);
                }
            }

            @Override
            public void onError(VideoMuxer m, int errorCode, String errorMsg) {
                // Only logged; done stays false, so the call ends in fail and -1.
                BZLogUtil.e(TAG, "mux error " + errorCode + ": " + errorMsg);
            }

            @Override
            public void onCancel(VideoMuxer m) {
            }

            @Override
            public void onFinish(VideoMuxer m) {
                done[0] = true;
            }
        });
        MediaParam param = new MediaParam();
        // key is the video, value is the output, and values are the audio paths.
        param.key = videoPath;
        param.value = outputPath;
        param.values = Arrays.asList(audioPaths);
        muxer.start(param);
        // Exactly one of success or fail is sent, after start has returned.
        if (listener != null) {
            if (done[0]) {
                listener.success();
            } else {
                listener.fail();
            }
        }
        return done[0] ? 0 : -1;
    }

    /**
     * Synchronized on the class, like the other users of glObjects.
     */
    private static synchronized long keep(Object object) {
        long handle = nextHandle++;
        glObjects.put(handle, object);
        return handle;
    }

    /**
     * Makes an EGL context with a width x height pbuffer current on this thread; 0 on failure.
     */
    public static long initGLContext(int width, int height) {
        EglContext context = EglContext.create(2);
        // Each step runs only when the one before it worked, and any failure releases what was
        // made.
        if (!context.initialize() || !context.createSurface(width, height, null) || !context.makeCurrent()) {
            context.release();
            BZLogUtil.e(TAG, "initGLContext failed");
            return 0;
        }
        return keep(context);
    }

    public static void releaseEGLContext(long handle) {
        Object context;
        synchronized (BZMedia.class) {
            // Removed under the lock and released outside it; a second release of the same handle
            // finds nothing.
            context = glObjects.remove(handle);
        }
        if (context instanceof EglContext) {
            ((EglContext) context).release();
        }
    }

    public static long initCropTexture() {
        return keep(new Crop());
    }

    /**
     * Draws the rectangle (x, y, width, height) of a texture of textureWidth x textureHeight into
     * a texture of the rectangle's size, owned by the crop handle, and returns it; -1 when the
     * handle or the rectangle is invalid (callers then keep their previous texture). Needs the
     * current GL context.
     */
    public static int cropTexture(long handle, int textureId, int textureWidth, int textureHeight,
                                  int x, int y, int width, int height) {
        Object object;
        synchronized (BZMedia.class) {
            object = glObjects.get(handle);
        }
        if (!(object instanceof Crop) || textureId <= 0 || width <= 0 || height <= 0) {
            return -1;
        }
        Crop crop = (Crop) object;
        // The framebuffer is kept between calls and remade only when the crop size changes, e.g. a
        // 640x360 crop after a 320x180 one.
        if (crop.frameBuffer == null || crop.frameBuffer.getWidth() != width || crop.frameBuffer.getHeight() != height) {
            if (crop.frameBuffer != null) {
                crop.frameBuffer.release();
            }
            crop.frameBuffer = new FrameBufferUtil(width, height);
        }
        crop.frameBuffer.bindFrameBuffer();
        // Shifts the full-size source so the rectangle's corner lands on the framebuffer's origin:
        // a 1920x1080 texture cropped at (100, 50) to 640x360 gets viewport (-100, -50, 1920,
        // 1080), and the 640x360 framebuffer keeps only the rectangle.
        GLES20.glViewport(-x, -y, textureWidth, textureHeight);
        crop.program.draw(textureId);
        crop.frameBuffer.unbindFrameBuffer();
        // The texture stays owned by the handle and is freed when the size changes or at
        // cropTextureRelease.
        return crop.frameBuffer.getFrameBufferTextureID();
    }

    public static void cropTextureRelease(long handle) {
        Object object;
        synchronized (BZMedia.class) {
            object = glObjects.remove(handle);
        }
        // Frees GL objects, so the GL context they were made in must be current.
        if (object instanceof Crop) {
            Crop crop = (Crop) object;
            if (crop.frameBuffer != null) {
                crop.frameBuffer.release();
            }
            crop.program.release();
        }
    }

    public interface OnActionListener {
        void progress(float progress);

        void success();

        void fail();
    }

    public enum PixelFormat {
        YV12, TEXTURE
    }
}
