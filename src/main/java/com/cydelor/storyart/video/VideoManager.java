/*
 * Manages the video players for a story layout and exports them as a single MP4 video. Players
 * added with addPlayer are placed in the container and later exported, while pending players are
 * only set up and driven by the start, pause and release methods. For export, saveVideo pauses the
 * players, gathers the audio of the unmuted clips and hands everything to exportVideo. exportVideo
 * runs on its own thread: it crops each clip to its visible window, draws the clips and the
 * background bitmap into an offscreen frame buffer at 30 fps, encodes the frames, then mixes in
 * the audio. Progress, success and cancellation reach the UI through the handler and the progress
 * dialog, so init, setScreenSize and showExportDialog must run before saveVideo.
 */
package com.cydelor.storyart.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.BZMedia.OnActionListener;
import com.cydelor.bzmedia.bean.TextureInfo;
import com.cydelor.bzmedia.bean.VideoRecordParams;
import com.cydelor.bzmedia.glutils.BZOpenGlUtils;
import com.cydelor.bzmedia.glutils.BaseProgram;
import com.cydelor.bzmedia.glutils.FrameBufferUtil;
import com.cydelor.bzmedia.glutils.VideoFrameGetterUtil;
import com.cydelor.bzmedia.recorder.VideoRecorder;
import com.cydelor.bzmedia.utils.BZDeviceUtils;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.bzmedia.widget.BZVideoView2;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.R;
import com.cydelor.storyart.common.bean.CallBack;
import com.cydelor.storyart.common.media.FileUtils;
import com.cydelor.storyart.dynamic.PlayerItem;
import com.cydelor.storyart.m.StoryConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import filter.repository.FilterRepository;

public class VideoManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static VideoManager instance;

    /**
     * Players shown in the container; saveVideo exports these, in list order.
     */
    private List<PlayerItem> players = new ArrayList<>();

    /**
     * Players set up like the others but never added to the container or exported; only the
     * pending-player methods touch them.
     */
    private List<PlayerItem> pendingPlayers = new ArrayList<>();

    private Context context;

    /**
     * Folder for the silent temporary recording; exportVideo creates it with mkdir, which also
     * needs the parent folder to exist.
     */
    private static final String VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "DCIM" + File.separator + "InstaStory" + File.separator
            + "video" + File.separator;

    /**
     * Created by createDirs during init.
     */
    private static final String TEMP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "DCIM" + File.separator + "InstaStory" + File.separator
            + "temp" + File.separator;

    /**
     * Created by createDirs during init.
     */
    private static final String TRANS_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "DCIM" + File.separator + "InstaStory" + File.separator
            + "trans" + File.separator;

    private RelativeLayout container;

    private Handler handler;

    private SavingDialog progressDialog;

    /**
     * Every prepare and start-render event from any player goes to both listeners, playerListener
     * first.
     */
    private PlayerListener playerListener, extraListener;

    /**
     * Screen size in view pixels, set by setScreenSize; scaleRect divides by these to map view
     * coordinates onto the output frame.
     */
    private int viewWidth;

    private int viewHeight;

    /**
     * Set by saveVideo to dir + name; the success handler reads it to add the file to the gallery.
     */
    private String outputPath;

    /**
     * Set by the dialog's cancel button; the encode loop stops on it, and the save callbacks clear
     * it again.
     */
    private boolean cancelled;

    /**
     * Clamps src to dst side by side without changing either argument; unlike RectF.intersect it
     * does not check for overlap, so disjoint rects give an inverted result.
     */
    private RectF intersect(RectF src, RectF dst) {
        float l = (src.left < dst.left) ? dst.left : src.left,
                t = (src.top < dst.top) ? dst.top : src.top,
                r = (src.right > dst.right) ? dst.right : src.right,
                b = (src.bottom > dst.bottom) ? dst.bottom : src.bottom;
        return new RectF(l, t, r, b);
    }

    private VideoManager() {
    }

    /**
     * Runs the whole export on a new thread and reports only through callback; on null or empty
     * items or a null outputPath it calls fail at once and starts no thread.
     */
    private void exportVideo(final List<PlayerItem> items, final String[] pendingAudios,
                             final String outputPath, final Bitmap background, final OnActionListener callback) {
        if (items == null || items.isEmpty() || outputPath == null) {
            if (callback != null) {
                callback.fail();
            }
            return;
        }

        for (PlayerItem item : items) {
            BZLogUtil.d("VideoManager", "save video path=" + item.videoInfo.getClipPath());
        }

        Thread encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The longest clip sets the 100% mark of the encode progress; clips keep their own
                // length, since the frame loop ends only when every clip has ended.
                long videoMaxDuration = 0;

                for (PlayerItem item : items) {
                    // A transcoded copy is used only if its file exists, otherwise the clip file;
                    // the decode loop below picks its source the same way.
                    String videoPath = item.videoInfo.getTransPath();
                    File videoFile = new File(videoPath == null ? "" : videoPath);
                    if (!videoFile.exists()) {
                        videoPath = item.videoInfo.getClipPath();
                    }

                    long duration = BZMedia.getMediaDuration(videoPath);
                    if (duration > videoMaxDuration) {
                        videoMaxDuration = duration;
                    }
                }
                BZLogUtil.d("VideoManager", "videoMaxDuration=" + videoMaxDuration);

                if (videoMaxDuration <= 0) {
                    BZLogUtil.e("VideoManager", "videoMaxDuration<=0 return");
                    if (callback != null) {
                        callback.fail();
                    }
                    return;
                }

                // Used only without a background; a 1083x1925 bitmap gives a 1080x1920 output.
                int imgWidth = 720, imgHeight = 1280;

                // Align the output size down to a multiple of 8
                if (background != null) {
                    imgWidth = (background.getWidth() / 8) * 8;
                    imgHeight = (background.getHeight() / 8) * 8;
                }

                // The offscreen context must be current before the recorder, frame buffer,
                // programs and textures below are created, and it is released last.
                long srcContext = BZMedia.initGLContext(imgWidth, imgHeight);

                VideoRecordParams params = new VideoRecordParams();
                params.setSrcWidth(imgWidth);
                params.setSrcHeight(imgHeight);
                params.setTargetWidth(imgWidth);
                params.setTargetHeight(imgHeight);
                params.setVideoRotate(0);
                params.setVideoRate(30);
                params.setNeedFlipVertical(false);
                params.setPixelFormat(BZMedia.PixelFormat.TEXTURE.ordinal());
                params.setHasAudio(false);
                params.setAllFrameIsKey(false);
                // The encoder gets GL textures, not pixel buffers, and the stream has no audio;
                // audio is added by the mixing step.
                params.setSynEncode(true);

                File dir = new File(VIDEO_DIR);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // The nanosecond timestamp keeps the name unique between exports; this file is
                // deleted once the final output exists.
                String outputVideo = VIDEO_DIR + "temp_" + System.nanoTime() + ".mp4";
                params.setOutput_path(outputVideo);

                VideoRecorder recorder = new VideoRecorder();
                long recorderContext = recorder.initVideoRecorder();
                recorder.startRecord(recorderContext, params);

                float rate = 0f;

                for (PlayerItem item : items) {
                    String videoPath = item.videoInfo.getTransPath();
                    File videoFile = new File(videoPath == null ? "" : videoPath);
                    long videoContext;
                    if (videoFile.exists()) {
                        videoContext = VideoFrameGetterUtil.init(videoPath, !BZDeviceUtils.hardDecoderEnable());
                    } else {
                        videoContext = VideoFrameGetterUtil.init(item.videoInfo.getClipPath(),
                                !BZDeviceUtils.hardDecoderEnable());
                    }

                    int videoWidth = VideoFrameGetterUtil.getVideoWidth(videoContext);
                    int videoHeight = VideoFrameGetterUtil.getVideoHeight(videoContext);

                    // Each item keeps its decoder handle and crop state on the item, for the frame
                    // loop and for release.
                    item.frameGetterHandle = videoContext;

                    TextureInfo sourceInfo = new TextureInfo();
                    sourceInfo.setTextureWidth(videoWidth);
                    sourceInfo.setTextureHeight(videoHeight);
                    item.sourceInfo = sourceInfo;

                    TextureInfo outputInfo = new TextureInfo();
                    item.outputInfo = outputInfo;

                    item.cropTexture = BZMedia.initCropTexture();
                    // The crop offsets and size are in decoded-video pixels and cover only the
                    // part of the clip that is visible inside its window.
                    item.cropX = calcCropX(item.videoInfo.getDisplayRectF(), item.videoInfo.getWindowRectF(), videoWidth, videoHeight, item.videoInfo.getOrientation());
                    item.cropY = calcCropY(item.videoInfo.getDisplayRectF(), item.videoInfo.getWindowRectF(), videoWidth, videoHeight, item.videoInfo.getOrientation());
                    item.cropWidth = calcCropWidth(item.videoInfo.getDisplayRectF(), item.videoInfo.getWindowRectF(), videoWidth, videoHeight, item.videoInfo.getOrientation());
                    item.cropHeight = calcCropHeight(item.videoInfo.getDisplayRectF(), item.videoInfo.getWindowRectF(), videoWidth, videoHeight, item.videoInfo.getOrientation());
                    // cropRect is in output-frame pixels with a top-left origin; it becomes the
                    // clip's viewport when drawing.
                    item.cropRect = calcCropRect(item.videoInfo.getDisplayRectF(), item.videoInfo.getWindowRectF(), imgWidth, imgHeight, item.videoInfo.getOrientation());
                }

                FrameBufferUtil frameBufferUtil = new FrameBufferUtil(imgWidth, imgHeight);
                BaseProgram program = new BaseProgram(true);
                BaseProgram filterProgram = new BaseProgram(true);
                int bgTexId = BZOpenGlUtils.loadTexture(background);

                // Frame counter; it drives the timestamps, so frame n is read at about n * 33.3 ms
                // in every clip.
                long videoCount = 0;
                while (true) {
                    // Frame timestamp in ms at 30 fps
                    long time = (long) (33.333332f * videoCount);
                    int finishCount = 0;
                    for (PlayerItem item : items) {
                        TextureInfo sourceInfo = item.sourceInfo;
                        // A negative texture id means this clip has no frame at this time; once
                        // every clip reports that, encoding ends.
                        int texId = VideoFrameGetterUtil.getVideoFrame(item.frameGetterHandle, time);
                        if (texId < 0) {
                            finishCount++;
                            continue;
                        }
                        int textureWidth = sourceInfo.getTextureWidth();
                        int textureHeight = sourceInfo.getTextureHeight();
                        // outputInfo is updated only when cropping gives a texture, so a clip that
                        // has ended is still drawn with the last frame it cropped.
                        int cropTexId = BZMedia.cropTexture(item.cropTexture, texId, textureWidth, textureHeight,
                                item.cropX, item.cropY, item.cropWidth, item.cropHeight);

                        if (cropTexId > 0) {
                            int width = item.cropWidth;
                            int height = item.cropHeight;
                            item.outputInfo.setTextureID(cropTexId);
                            item.outputInfo.setTextureWidth(width);
                            item.outputInfo.setTextureHeight(height);
                        }
                    }

                    if (finishCount >= items.size()) {
                        BZLogUtil.d("VideoManager", "视频全部读取完成 break");
                        break;
                    }

                    // All drawing below goes into the offscreen texture that is passed to the
                    // encoder.
                    frameBufferUtil.bindFrameBuffer();

                    // Uncovered areas come out white; the blend mode expects premultiplied alpha,
                    // so later draws show earlier ones through their transparent pixels.
                    GLES20.glClearColor(1f, 1f, 1f, 1f);
                    GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
                    GLES10.glEnable(GL10.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                    for (PlayerItem item : items) {
                        Rect viewport = item.cropRect;
                        // glViewport counts y from the bottom, so the top-left cropRect is
                        // flipped: a rect with bottom 600 in a 1280-high frame gets y 680.
                        GLES20.glViewport(viewport.left, imgHeight - viewport.bottom, viewport.width(), viewport.height());
                        program.setRotation(item.videoInfo.getOrientation());
                        program.draw(item.outputInfo.getTextureID());
                    }

                    // The background is drawn last across the whole frame, so its opaque pixels
                    // cover the clips and only its transparent areas let them show.
                    GLES20.glViewport(0, 0, background.getWidth(), background.getHeight());
                    filterProgram.draw(bgTexId);

                    frameBufferUtil.unbindFrameBuffer();

                    // The -1 leaves the timestamp to the recorder; frames are encoded in the order
                    // they are sent.
                    recorder.updateTexture(recorderContext, frameBufferUtil.getFrameBufferTextureID(), -1);
                    // Encoding reports the first 80% of the progress, audio mixing the rest
                    rate = time * 1.0f / videoMaxDuration * 0.8f;
                    if (callback != null) {
                        callback.progress(rate);
                    }

                    videoCount++;

                    // Checked after the frame is encoded, so a cancel stops at the next frame and
                    // skips audio mixing.
                    if (cancelled) {
                        break;
                    }
                }

                // The recorder is stopped and released before the decoders and GL objects, and the
                // EGL context goes last.
                recorder.setStopRecordFlag(recorderContext);
                recorder.stopRecord(recorderContext);
                recorder.releaseRecorder(recorderContext);

                for (PlayerItem item : items) {
                    VideoFrameGetterUtil.release(item.frameGetterHandle);
                    BZMedia.cropTextureRelease(item.cropTexture);
                }

                GLES20.glDeleteTextures(1, new int[]{bgTexId}, 0);
                frameBufferUtil.release();
                program.release();
                filterProgram.release();
                BZMedia.releaseEGLContext(srcContext);
                // A cancelled export deletes its partial file and reports fail, never success.
                if (cancelled) {
                    BZFileUtils.deleteFile(outputVideo);
                    if (callback != null) {
                        callback.fail();
                    }
                    return;
                }

                // The last encode rate, about 0.8 after a full run, is the base for the mixing
                // progress.
                final float finalRate = rate;
                final String finalOutputVideo = outputVideo;
                int ret = BZMedia.mixAudios2Video(outputPath, finalOutputVideo, pendingAudios, new OnActionListener() {
                    @Override
                    public void success() {
                        BZLogUtil.d("VideoManager", "mixAudios2Video success");
                    }

                    @Override
                    public void fail() {
                        BZLogUtil.d("VideoManager", "mixAudios2Video fail");
                    }

                    @Override
                    public void progress(float progress) {
                        if (callback != null) {
                            // Mixing fills the remaining 0.2: halfway through mixing after a 0.8
                            // encode reports 0.8 + 0.1 = 0.9.
                            float rate = progress * 0.19999999f + finalRate;
                            callback.progress(rate);
                        }
                    }
                });

                // Without mixed audio, fall back to the silent recording
                if (ret < 0) {
                    // Any partly written output is removed before the silent recording is copied
                    // in its place.
                    BZFileUtils.deleteFile(outputPath);
                    BZFileUtils.fileCopy(finalOutputVideo, outputPath);

                    BZFileUtils.deleteFile(finalOutputVideo);
                } else {
                    BZFileUtils.deleteFile(finalOutputVideo);
                }

                // success is reported whether the audio was mixed in or the silent copy was used.
                if (callback != null) {
                    callback.success();
                }

                BZLogUtil.d("VideoManager", "save Finish");
            }
        });

        // Starts right away; the caller returns before any frame is encoded.
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();
    }

    /**
     * Prepares a player for looped playback and routes its events and frames through this manager.
     */
    private void setupPlayer(final PlayerItem item) {
        item.view.setPlayLoop(true);

        // Source choice, latest wins: original path, then the clip path if set, then the
        // transcoded path if set; unlike export, it does not check whether the file exists.
        String clipPath = item.videoInfo.getVideoPath();
        if (item.videoInfo.getClipPath() != null) {
            clipPath = item.videoInfo.getClipPath();
        }

        String videoPath = clipPath;
        if (item.videoInfo.getTransPath() != null) {
            videoPath = item.videoInfo.getTransPath();
        }
        item.view.setDataSource(videoPath);
        item.view.setRotation(item.videoInfo.getOrientation());
        item.view.setOnStartRenderListener(new BZVideoView2.OnStartRenderListener() {
            @Override
            public void onStartRender() {
                if (playerListener != null) {
                    playerListener.onStartRender();
                }

                if (extraListener != null) {
                    extraListener.onStartRender();
                }
            }
        });

        item.view.setOnPreparedListener(new BZVideoView2.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (playerListener != null) {
                    playerListener.onPrepared();
                }
                if (extraListener != null) {
                    extraListener.onPrepared();
                }
            }
        });

        // Each frame is drawn into the item's own frame buffer, and its texture is returned for
        // the view to show instead of the decoded one.
        item.view.setOnDrawFrameListener(new BZVideoView2.OnDrawFrameListener() {
            @Override
            public int onDrawFrame(int texId, int width, int height) {

                // GL objects are created lazily here, where the view's GL context is current;
                // releasePlayers frees them through queueEvent for the same reason.
                if (item.frameBuffer == null) {
                    item.frameBuffer = new FrameBufferUtil(width, height);
                }

                // A change in frame size, such as a new source, replaces the buffer so it always
                // matches the incoming texture.
                if (width != item.frameBuffer.getWidth() || height != item.frameBuffer.getHeight()) {
                    item.frameBuffer.release();
                    item.frameBuffer = new FrameBufferUtil(width, height);
                }

                if (item.program == null) {
                    item.program = new BaseProgram(false);
                }

                item.frameBuffer.bindFrameBuffer();

                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
                GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
                GLES10.glEnable(GL10.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                GLES20.glViewport(0, 0, width, height);
                item.program.draw(texId);

                item.frameBuffer.unbindFrameBuffer();

                return item.frameBuffer.getFrameBufferTextureID();
            }
        });
    }

    /**
     * Changes rect in place and returns it; with a 1080-wide view and a 720-wide output, x values
     * are scaled by 0.667.
     */
    private RectF scaleRect(RectF rect, int textureWidth, int textureHeight, int rotation) {
        float scaleX = (float) textureWidth / viewWidth;
        float scaleY = (float) textureHeight / viewHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * mkdirs creates missing parent folders as well; existing folders are left as they are.
     */
    private void createDirs() {
        File file = new File(TEMP_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(TRANS_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Height of the visible part in video rows: rotate the display rect about its center, clip it
     * to the window, then divide by view pixels per video pixel.
     */
    private int calcCropHeight(RectF item, RectF window, int videoWidth, int videoHeight, int rotation) {
        RectF rect = new RectF(item);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        RectF rectF = intersect(rect, window);
        // A 960-high display of a 1920-high video gives 0.5, so an 800-high visible part is 1600
        // rows; the result is capped at the video height.
        float rate =item.height() / videoHeight;
        // At 90 or 270 degrees the video's height lies along the screen's x axis, so the visible
        // width is used.
        float tmp = rotation % 180 == 0 ? rectF.height() : rectF.width();
        int ret = (int) (tmp / rate);
        if (ret > videoHeight) {
            ret = videoHeight;
        }
        return ret;
    }

    /**
     * Width of the visible part in video columns, computed like calcCropHeight with the axes
     * swapped and capped at the video width.
     */
    private int calcCropWidth(RectF item, RectF window, int videoWidth, int videoHeight, int rotation) {
        RectF rect = new RectF(item);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        RectF rectF = intersect(rect, window);
        float rate = item.width() / videoWidth;
        float tmp = rotation % 180 == 0 ? rectF.width() : rectF.height();
        int ret = (int) (tmp / rate);
        if (ret > videoWidth) {
            ret = videoWidth;
        }
        return ret;
    }

    /**
     * Column where the visible part starts, taken from the edge of the rotated rect that matches
     * the video's left edge at this rotation.
     */
    private int calcCropX(RectF item, RectF window, int videoWidth, int videoHeight, int rotation) {
        RectF rect = new RectF(item);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        RectF rectF = intersect(rect, window);

        int ret = 0;
        // Example at 0 degrees: rate 0.5 and a display rect 100 px left of the window give tmp 100
        // and a crop start of 200.
        float rate = item.width() / videoWidth;
        float tmp = 0;
        // Rotations other than 0, 90, 180 and 270 keep ret at 0, which starts the crop at the
        // video's left edge.
        switch (rotation) {
            case 0:
                tmp = rectF.left - rect.left;
                ret = (int) (tmp / rate);
                break;
            case 90:
                tmp = rectF.top - rect.top;
                ret = (int) (tmp / rate);
                break;
            case 180:
                tmp = rect.right - rectF.right;
                ret = (int) (tmp / rate);
                break;
            case 270:
                tmp = rect.bottom - rectF.bottom;
                ret = (int) (tmp / rate);
                break;
        }
        // Negative offsets are raised to 0 so the crop never starts outside the video.
        ret = ret >= 0 ? ret : 0;
        return ret;
    }

    /**
     * Row where the visible part starts, measured from the rotated rect's edge that matches the
     * video's top edge at this rotation.
     */
    private int calcCropY(RectF item, RectF window, int videoWidth, int videoHeight, int rotation) {
        RectF rect = new RectF(item);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        RectF rectF = intersect(rect, window);

        int ret = 0;
        float rate = item.height() / videoHeight;
        float tmp = 0;
        // Other rotations keep ret at 0, the video's top edge.
        switch (rotation) {
            case 0:
                tmp = rectF.top - rect.top;
                ret = (int) (tmp / rate);
                break;
            case 90:
                tmp = rect.right - rectF.right;
                ret = (int) (tmp / rate);
                break;
            case 180:
                tmp = rect.bottom - rectF.bottom;
                ret = (int) (tmp / rate);
                break;
            case 270:
                tmp = rectF.left - rect.left;
                ret = (int) (tmp / rate);
                break;
        }
        ret = ret >= 0 ? ret : 0;
        return ret;
    }

    /**
     * Where the visible part lands in the output frame: clip the rotated display rect to the
     * window, then scale it from view pixels to output pixels.
     */
    private Rect calcCropRect(RectF item, RectF window, int textureWidth, int textureHeight, int rotation) {
        RectF rect = new RectF(item);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, rect.centerX(), rect.centerY());
        matrix.mapRect(rect);
        RectF rectF = intersect(rect, window);

        rectF = scaleRect(rectF, textureWidth, textureHeight, rotation);

        Rect cropRect = new Rect();
        // The casts cut off fractions, so edges can move inward by up to one pixel.
        cropRect.left = (int) rectF.left;
        cropRect.top = (int) rectF.top;
        cropRect.right = (int) (rectF.right);
        cropRect.bottom = (int) (rectF.bottom);

        return cropRect;
    }

    /**
     * Lazily created on the first call, with no locking.
     */
    public static VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }

        return instance;
    }

    /**
     * Must be called before players are added or a save starts, since context, container and
     * handler are used from then on.
     */
    public void init(Context context, RelativeLayout container, Handler handler) {
        this.context = context;
        this.container = container;
        this.handler = handler;

        FilterRepository.init();

        createDirs();
    }

    /**
     * For each player, the GL cleanup is queued on the view before the view is paused and
     * released, then the list is emptied.
     */
    public void releasePlayers() {
        for (final PlayerItem item : players) {
            item.view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (item.program != null) {
                        item.program.release();
                        item.program = null;
                    }

                    if (item.frameBuffer != null) {
                        item.frameBuffer.release();
                        item.frameBuffer = null;
                    }
                }
            });

            item.view.onPause();
            item.view.release();
        }
        players.clear();
        // Dropping the dialog makes the next showExportDialog build a new one.
        progressDialog = null;
    }

    /**
     * Same teardown as releasePlayers, for the pending players only.
     */
    public void releasePendingPlayers() {
        for (final PlayerItem item : pendingPlayers) {
            item.view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (item.program != null) {
                        item.program.release();
                        item.program = null;
                    }

                    if (item.frameBuffer != null) {
                        item.frameBuffer.release();
                        item.frameBuffer = null;
                    }
                }
            });

            item.view.onPause();
            item.view.release();
        }
        pendingPlayers.clear();
    }

    public void pauseAll() {
        for (PlayerItem item : players) {
            if (item.view != null) {
                item.view.pause();
            }
        }
    }

    public void pausePendingPlayers() {
        for (PlayerItem item : pendingPlayers) {
            item.view.pause();
        }
    }

    public void requestRenderAll() {
        for (PlayerItem item : players) {
            if (item.view != null) {
                item.view.requestRender();
            }
        }
    }

    /**
     * The view leaves the container even if no player holds it; a matching player also loses its
     * clip file.
     */
    public void removeView(BZVideoView2 view) {
        container.removeView(view);

        PlayerItem target = null;
        // Matched by reference, and the scan does not stop early, so the last match wins.
        for (PlayerItem item : players) {
            if (item.view == view) {
                target = item;
            }
        }

        if (target != null) {
            CommonFileUtil.deleteFile(target.videoInfo.getClipPath());
            players.remove(target);
        }

        if (view != null) {
            view.pause();
            view.onPause();
            view.release();
        }
    }

    /**
     * Writes the export to dir + name, so dir must end with a separator; showExportDialog must
     * have run first, since every callback uses progressDialog.
     */
    public void saveVideo(final Bitmap bitmap, final String dir, final String name, final CallBack<String> callback) {

        for (PlayerItem item : players) {
            item.view.pause();
        }

        // Muted clips add no audio, and each unmuted clip adds its own track, the same file its
        // frames come from.
        List<String> audios = new ArrayList<>();

        for (int i = 0; i < players.size(); i++) {
            if (!players.get(i).videoInfo.isMute()) {
                String audio = players.get(i).videoInfo.getTransPath();
                if (TextUtils.isEmpty(audio) || !(new File(audio).exists())) {
                    audio = players.get(i).videoInfo.getClipPath();
                }
                audios.add(audio);
            }
        }

        final String[] arrAudios = audios.toArray(new String[audios.size()]);

        // mkdir creates only the last folder, so the parent of dir must exist.
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdir();
        }

        outputPath = dir + name;

        BZLogUtil.d("VideoManager", "out videoPath=" + dir + name);

        exportVideo(players, arrAudios, outputPath, bitmap, new OnActionListener() {
            @Override
            public void success() {
                BZLogUtil.d("VideoManager", "save success");
                // The gallery URI becomes an empty string if saving to the gallery returns null.
                Uri uri = FileUtils.saveMediaToGallery(context, outputPath, StoryConstants.outputDir, "InstaStory");
                final String uriStr = null == uri ? "" : uri.toString();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();

                        // The background bitmap is recycled only once export is over, because the
                        // encode thread reads it until then.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        Toast newToast = new Toast(context.getApplicationContext());
                        RelativeLayout layout = (RelativeLayout) View.inflate(context.getApplicationContext(), R.layout.story_save_toast, null);
                        newToast.setGravity(Gravity.TOP, 0, ThreadUtils.dp2px(context.getApplicationContext(), 278));
                        newToast.setView(layout);
                        newToast.show();
                    }
                });
                requestRenderAll();

                // A cancel that comes too late to stop encoding still gives a file, but the caller
                // is not told about it.
                if (callback != null && !cancelled) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCallBack(uriStr);
                            }
                        }
                    });
                }
                cancelled = false;
            }

            @Override
            public void fail() {
                // The handler is used for all UI work; the cancel flag is cleared there so the
                // next save starts fresh.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                        if (cancelled) {
                            cancelled = false;
                        }

                        requestRenderAll();
                    }
                });

                BZLogUtil.d("VideoManager", "save fail");
            }

            @Override
            public void progress(final float progress) {
                BZLogUtil.v("VideoManager", "save progress=" + progress);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress from 0 to 1 is shown as a whole percent; 0.456 shows as 45.
                        progressDialog.updateProgress((int) (progress * 100));
                    }
                });
            }
        });
    }

    public void setScreenSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setExtraListener(PlayerListener extraListener) {
        this.extraListener = extraListener;
    }

    /**
     * Reuses the dialog if it exists, resets it to 0% and pauses the visible players before export
     * begins.
     */
    public void showExportDialog() {
        if (progressDialog == null) {
            progressDialog = new SavingDialog(context);
            progressDialog.initContent(context);
            progressDialog.setCancelCallback(new CancelListener());
        }
        progressDialog.show();
        progressDialog.updateProgress(0);
        pauseAll();
    }

    public void startPendingPlayers() {
        for (PlayerItem item : pendingPlayers) {
            item.view.start();
        }
    }

    /**
     * Pending players are not added to the container; a muted clip is also silenced here.
     */
    public void addPendingPlayer(BZVideoView2 view, VideoInfo info) {
        PlayerItem item = new PlayerItem(view, info);
        pendingPlayers.add(item);

        if (info != null && info.isMute()) {
            view.setVolume(0);
        }

        setupPlayer(item);
    }

    /**
     * Shows the container and adds the view before setup; the player joins the export list.
     */
    public void addPlayer(BZVideoView2 view, VideoInfo info) {
        container.setVisibility(View.VISIBLE);
        container.addView(view);
        PlayerItem item = new PlayerItem(view, info);
        players.add(item);

        setupPlayer(item);
    }

    public int getPlayerCount() {
        if (players != null) {
            return players.size();
        }
        return 0;
    }

    /**
     * The live list is returned, so changes by the caller also change what is exported.
     */
    public List<PlayerItem> getPlayers() {
        return players;
    }

    /**
     * Sets the flag the encode thread checks after each frame.
     */
    class CancelListener implements SavingDialog.OnCancelListener {

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }

    /**
     * Gets every player's prepare and start-render events; see playerListener and extraListener.
     */
    public interface PlayerListener {
        void onPrepared();

        void onStartRender();
    }

}
