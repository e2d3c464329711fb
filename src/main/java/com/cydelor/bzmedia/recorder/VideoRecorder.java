package com.cydelor.bzmedia.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.cydelor.bzmedia.bean.VideoRecordParams;
import com.cydelor.bzmedia.glutils.BaseProgram;
import com.cydelor.bzmedia.utils.BZLogUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Records GL textures into an H.264 MP4: a MediaCodec encoder takes frames through its input
 * surface, on which an EGL surface sharing the caller's current context draws each texture.
 * Calls come from the caller's GL thread; handles are 0 when nothing could be made.
 */
public class VideoRecorder {

    private static final String TAG = "VideoRecorder";
    /**
     * The EGL_ANDROID_recordable attribute; it asks for a config whose surfaces can feed a
     * MediaCodec input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * A handle map guarded by its own lock; handles start at 1.
     */
    private static final Map<Long, Recording> recordings = new HashMap<>();
    private static long nextHandle = 1;

    private static class Recording {
        MediaCodec codec;
        MediaMuxer muxer;
        Surface inputSurface;
        EGLDisplay display;
        EGLContext context;
        EGLSurface surface;
        BaseProgram program;
        /**
         * Stays -1 until the encoder reports its output format and the track is added; samples are
         * not written before then.
         */
        int track = -1;
        int width;
        int height;
        int frameRate;
        long frameCount;
        boolean stopFlag;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    }

    public long initVideoRecorder() {
        synchronized (recordings) {
            long handle = nextHandle++;
            recordings.put(handle, new Recording());
            return handle;
        }
    }

    private static Recording get(long handle) {
        synchronized (recordings) {
            return recordings.get(handle);
        }
    }

    public int startRecord(long handle, VideoRecordParams params) {
        Recording r = get(handle);
        if (r == null) {
            return -1;
        }
        // Rounds each side down to even for the AVC encoder, e.g. 721 becomes 720.
        r.width = params.getTargetWidth() & ~1;
        r.height = params.getTargetHeight() & ~1;
        // A rate of 0 or less falls back to 30 fps.
        r.frameRate = params.getVideoRate() > 0 ? params.getVideoRate() : 30;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, r.width, r.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Four bits per pixel per second, e.g. 1280x720 gives 3,686,400 bits a second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, r.width * r.height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, r.frameRate);
            // 0 asks for every frame to be a key frame, and 1 for one key frame a second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, params.isAllFrameIsKey() ? 0 : 1);
            r.codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            r.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec needs the input surface made after configure and before start.
            r.inputSurface = r.codec.createInputSurface();
            r.codec.start();
            r.muxer = new MediaMuxer(params.getOutput_path(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The rotation is stored in the file as a hint; the frames themselves are not turned.
            r.muxer.setOrientationHint(params.getVideoRotate());
        } catch (Exception e) {
            BZLogUtil.e(TAG, "start failed: " + e);
            // releaseCodec skips anything still null, so it frees only what was made before the
            // failure.
            releaseCodec(r);
            return -1;
        }
        // The program is compiled on the first draw, on the GL thread.
        r.program = new BaseProgram(params.isNeedFlipVertical());
        return 0;
    }

    /**
     * Creates the EGL surface on the encoder input the first time, sharing the current context.
     */
    private boolean ensureSurface(Recording r) {
        if (r.surface != null) {
            return true;
        }
        // Uses the caller's current display and context, so the first updateTexture must run with
        // the source context current.
        r.display = EGL14.eglGetCurrentDisplay();
        EGLContext shared = EGL14.eglGetCurrentContext();
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (r.display == null || r.display == EGL14.EGL_NO_DISPLAY
                || !EGL14.eglChooseConfig(r.display, attributes, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            return false;
        }
        // Shares the caller's context, so the caller's texture ids are valid while drawing into
        // the encoder.
        r.context = EGL14.eglCreateContext(r.display, configs[0], shared, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        r.surface = EGL14.eglCreateWindowSurface(r.display, configs[0], r.inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        return r.surface != null && r.surface != EGL14.EGL_NO_SURFACE;
    }

    /**
     * Draws the texture as the next frame; the pixel-format argument is unused for textures.
     */
    public int updateTexture(long handle, int textureId, int unused) {
        Recording r = get(handle);
        if (r == null || r.codec == null || r.stopFlag || !ensureSurface(r)) {
            return -1;
        }
        // The caller's EGL state is saved here and restored after the frame.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLContext context = EGL14.eglGetCurrentContext();
        EGL14.eglMakeCurrent(r.display, r.surface, r.surface, r.context);
        GLES20.glViewport(0, 0, r.width, r.height);
        r.program.draw(textureId);
        // Time stamps come from the frame count in nanoseconds, e.g. frame 45 at 30 fps is at
        // 1,500,000,000 ns; the long constant keeps the product from overflowing an int.
        EGLExt.eglPresentationTimeANDROID(r.display, r.surface, r.frameCount * 1000000000L / r.frameRate);
        EGL14.eglSwapBuffers(r.display, r.surface);
        r.frameCount++;
        EGL14.eglMakeCurrent(display, draw, read, context);
        // Takes only the output that is ready, without waiting for the end.
        drain(r, false);
        return 0;
    }

    public void setStopRecordFlag(long handle) {
        Recording r = get(handle);
        if (r != null) {
            // Later updateTexture calls return -1; stopRecord still ends the stream and closes the
            // file.
            r.stopFlag = true;
        }
    }

    public int stopRecord(long handle) {
        Recording r = get(handle);
        if (r == null || r.codec == null) {
            return -1;
        }
        try {
            // End of stream goes through the input surface, and drain then waits for the encoder's
            // end-of-stream buffer.
            r.codec.signalEndOfInputStream();
            drain(r, true);
        } catch (IllegalStateException e) {
            BZLogUtil.e(TAG, "stop: " + e);
        }
        // Leaves the program and the EGL surface for releaseRecorder.
        releaseCodec(r);
        BZLogUtil.d(TAG, "recorded frames: " + r.frameCount);
        return 0;
    }

    public void releaseRecorder(long handle) {
        Recording r;
        synchronized (recordings) {
            r = recordings.remove(handle);
        }
        if (r == null) {
            return;
        }
        releaseCodec(r);
        if (r.program != null) {
            r.program.release();
        }
        if (r.surface != null) {
            // Destroyed as a pair, as ensureSurface made them together.
            EGL14.eglDestroySurface(r.display, r.surface);
            EGL14.eglDestroyContext(r.display, r.context);
        }
    }

    private static void drain(Recording r, boolean untilEnd) {
        // At most 500 waits of 10 ms each, about 5 s in all, when waiting for the end.
        for (int tries = 0; tries < 500; tries++) {
            int index = r.codec.dequeueOutputBuffer(r.info, 10000);
            // Comes once, before the first data buffer; the muxer can start only after its track
            // is added.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                r.track = r.muxer.addTrack(r.codec.getOutputFormat());
                r.muxer.start();
            } else if (index >= 0) {
                ByteBuffer output = r.codec.getOutputBuffer(index);
                // Codec config data already travels in the format given to addTrack, so it is not
                // written as a sample.
                boolean config = (r.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && r.info.size > 0 && r.track >= 0) {
                    r.muxer.writeSampleData(r.track, output, r.info);
                }
                r.codec.releaseOutputBuffer(index, false);
                if ((r.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!untilEnd) {
                return;
            }
        }
    }

    private static void releaseCodec(Recording r) {
        if (r.codec != null) {
            try {
                // stop can throw when the codec is in an error state; release still follows.
                r.codec.stop();
            } catch (Exception ignored) {
            }
            r.codec.release();
            r.codec = null;
        }
        if (r.inputSurface != null) {
            r.inputSurface.release();
            r.inputSurface = null;
        }
        if (r.muxer != null) {
            try {
                // MediaMuxer.stop throws if start never ran, and start runs only when the track is
                // added.
                if (r.track >= 0) {
                    r.muxer.stop();
                }
                r.muxer.release();
            } catch (Exception e) {
                BZLogUtil.e(TAG, "muxer close: " + e);
            }
            r.muxer = null;
        }
    }
}
