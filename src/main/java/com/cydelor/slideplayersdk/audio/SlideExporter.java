/*
 * Renders a slide template frame by frame on a dedicated GL thread and feeds each frame to an
 * encoder that writes a video file. prepare builds the SlideInfo and an ExportManager, through
 * which layers and resources are then registered or replaced. startExport configures an
 * EncodeEngine, restarts the GL thread and posts runExport to it, which pulls a frame from every
 * player, composes it, hands it to the encoder and finally tears the manager down. Cancellation
 * and encode errors reach the loop through the cancelSave and saveError flags in a FlagStore, and
 * most listener callbacks are posted to the main looper.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.common.utils.CommonFileUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.thread.GlRenderThread;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.bean.Watermark;
import com.cydelor.slideplayersdk.callback.ResultCallback;
import com.cydelor.slideplayersdk.file.CodecUtil;
import com.cydelor.slideplayersdk.manager.FlagStore;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.ResCropParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.playback.ResourceHost;

import java.util.List;

/**
 * 导出类
 */
public final class SlideExporter implements ResourceHost {
    private static final String TAG = "SlideExport";

    private Context context;

    private SPConfigManager configManager;

    private SlideInfo slideInfo;

    private ExportManager exportManager;

    private EncodeEngine encodeEngine;

    private ExportListener listener;

    private Watermark watermark;

    private GlRenderThread glThread;

    /**
     * When paused is true, each render-loop iteration calls glThread.pause(); running is cleared
     * when the encoder reports an error.
     */
    private boolean paused;
    private boolean running;

    /**
     * Holds the named flags cancelSave and saveError, written by cancel and the encode listener
     * and polled by runExport on the GL thread between frames.
     */
    private FlagStore flags;

    /**
     * Bound to the main looper, so posted callbacks reach the listener on the main thread, unlike
     * onPrepared, onFrameUpdate and onRenderDone, which runExport calls directly.
     */
    private Handler handler;

    public interface ExportListener {

        /**
         * 导出准备完毕，开始渲染之前回调
         *
         * @param exporter 导出类
         */
        void onPrepared(SlideExporter exporter);

        /**
         * 编码开始时回调
         *
         * @param exporter 导出类
         */
        void onExportStart(SlideExporter exporter);

        /**
         * 导出失败回调
         *
         * @param exporter 导出类
         * @param error    错误码
         * @param msg      错误信息
         */
        void onError(SlideExporter exporter, int error, String msg);

        /**
         * 编码错误回调
         * 在编码过程中出现的错误
         */
        void onEncodeError(SlideExporter exporter, int error);

        /**
         * 更新进度
         */
        void onExportProgress(SlideExporter exporter, float progress);

        /**
         * 导出完成回调
         *
         * @param exporter   导出类
         * @param outputPath 合成后的视频路径
         */
        void onExportFinish(SlideExporter exporter, String outputPath);


        /**
         * 渲染完毕，开始执行编码转码等步骤
         */
        void onRenderDone(SlideExporter exporter);

        /**
         * 导出任务被取消回调
         *
         * @param exporter 导出类
         */
        void onExportCancelled(SlideExporter exporter);

        /**
         * 当前渲染帧数据
         */
        void onFrameUpdate(SlideExporter exporter, FrameTime info);

    }

    /**
     * Relays EncodeEngine events to the ExportListener through the main-thread handler;
     * onEncodeFinish is reported as a cancellation, and onEncodeError also records the failure so
     * the render loop stops at its next frame.
     */
    private final EncodeEngine.EncodeListener encodeListener = new EncodeEngine.EncodeListener() {
        @Override
        public void onEncodeStart(EncodeEngine engine) {
            LogUtils.debug(TAG, "lifecycle-OnExportStart");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExportStart(SlideExporter.this);
                    }
                }
            });
        }

        @Override
        public void onEncodeError(EncodeEngine engine, final int code) {
            LogUtils.debug(TAG, "lifecycle-onExportError: " + code);
            // Clearing cancelSave makes the hasError branch the one taken at the end of runExport,
            // so no file deletion or cancellation callback follows the error.
            running = false;
            flags.resetFlag("cancelSave");
            flags.setFlag("saveError");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEncodeError(SlideExporter.this, code);
                    }
                }
            });
        }

        @Override
        public void onOutputReady(EncodeEngine engine, final String path) {
            LogUtils.debug(TAG, "lifecycle-onExportFinish");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExportFinish(SlideExporter.this, path);
                    }
                }
            });
        }

        @Override
        public void onEncodeProgress(EncodeEngine engine, final float progress) {
            LogUtils.debug(TAG, "lifecycle-OnExportProgress:" + progress);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExportProgress(SlideExporter.this, progress);
                    }
                }
            });
        }

        @Override
        public void onEncodeFinish(EncodeEngine engine) {
            LogUtils.debug(TAG, "lifecycle-cancelExport end at mix step");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExportCancelled(SlideExporter.this);
                    }
                }
            });
        }
    };

    /**
     * Only creates helpers; prepare must run before layers, resources or startExport do anything,
     * since they return early while exportManager is null.
     */
    public SlideExporter(Context context) {
        this.context = context;
        flags = new FlagStore();
        handler = new Handler(Looper.getMainLooper());
        configManager = new SPConfigManager();
    }

    /**
     * 准备导出，将一些资源准备好
     *
     * @param resBasePath 模板根目录
     * @param resJson     模板json字符串
     * @param isPreview   是否是预览模式
     */
    public void prepare(String resBasePath, String resJson, boolean isPreview) {
        LogUtils.info(TAG, "res json string: " + resJson);
        // Each call replaces slideInfo and the ExportManager with new instances built from the
        // application context.
        slideInfo = new SlideInfo(resBasePath, resJson);

        exportManager = new ExportManager(context.getApplicationContext());
        exportManager.setConfig(configManager);
        // Manager errors go through notifyError, so they reach onError on the main thread.
        exportManager.setErrorListener(new ExportManager.ErrorListener() {
            @Override
            public void onError(int code, String msg) {
                notifyError(code, msg);
            }
        });
        exportManager.setupTimeline(slideInfo, isPreview);
    }

    /**
     * 注册音频或图片导出layer到ExportManager，准备导出
     */
    public int registerLayer(int type) {
        // Returns -1 before prepare and for any type other than 5 or 7; type 5 adds an audio layer
        // with an empty path and type 7 registers an image layer, returning whatever the manager
        // returns.
        if (exportManager == null) {
            return -1;
        }

        Log.d(TAG, "register Layer, type: " + type);
        if (type == 5) {
            return exportManager.addAudioLayer("");

        } else if (type == 7) {
            return exportManager.registerImageLayer();
        }

        return -1;
    }

    @Override
    public void setLayerEnabled(int layerType, boolean enabled) {
        if (exportManager == null) {
            return;
        }

        // 控制渲染轨禁用
        ComposeEngine composeEngine = exportManager.getEngine();
        // Only the compose engine's layer visibility changes; before prepare the call is ignored.
        if (composeEngine != null) {
            composeEngine.setLayerVisible(layerType, enabled);
        }
    }

    public void seekTo(int position) {
        if (exportManager != null) {
            exportManager.seekTo(position);
        }
    }

    public void startExport(final String filePath) {
        // A null or empty path is logged and ignored; without exportManager or slideInfo the call
        // returns silently, which is also the case after a finished export because runExport
        // discards the manager.
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.e(TAG, "export error! filePath is null");
            return;
        }
        if (exportManager == null || slideInfo == null) {
            return;
        }

        // Without an explicit target the template size is used, e.g. a 720x1280 slide exports at
        // 720x1280; runExport reads this Point again for the output size.
        if (configManager.getTargetResolution() == null) {
            configManager.setTargetResolution(new Point(slideInfo.getWidth(), slideInfo.getHeight()));
        }

        int mode = configManager.getSaveEncodeMode();
        // When CodecUtil rejects MediaCodec for this context, the configured save mode is
        // overridden with mode 2.
        if (!CodecUtil.useMediaCodec(context)) {
            mode = 2;
        }

        // A saveError left from an earlier export would otherwise stop the new loop at its first
        // frame.
        flags.resetFlag("saveError");
        encodeEngine = new EncodeEngine(context, mode);
        encodeEngine.setListener(encodeListener);
        encodeEngine.setErrorCallback(new ResultCallback<EncodeEngine>() {
            @Override
            public void onResult(EncodeEngine callee, int error, String info) {
                notifyError(error, info);
            }
        });

        // Encoder input size is the target resolution and the frame rate is the slide fps.
        final EncodeParam param = new EncodeParam();
        param.savePath = filePath;
        param.srcWidth = configManager.getTargetResolution().x;
        param.srcHeight = configManager.getTargetResolution().y;
        param.videoRate = slideInfo.getFps();
        param.bitRateMode = 0;
        param.tmpFileDir = configManager.getTmpDir();

        // Audio paths are set only when at least one mix track exists; runExport later picks
        // between finishing directly and transcoding by hasAudioPaths.
        final List<String> tracks = exportManager.getMixAudioPaths();
        if (tracks != null && !tracks.isEmpty()) {
            encodeEngine.setAudioPaths(tracks);
        }

        encodeEngine.frameCount = slideInfo.getFrameCount();

        // The same GlRenderThread object is reused across exports: it is resumed, shut down and
        // started again before runExport is posted, so all rendering and encoder setup runs on
        // that thread.
        if (glThread == null) {
            glThread = new GlRenderThread();
        }
        glThread.resume();
        glThread.shutdown();
        glThread.startThread();
        glThread.post(new Runnable() {
            @Override
            public void run() {
                runExport(param);
            }
        });
    }

    /**
     * Only raises the flag and cancels the encoder; the render loop sees cancelSave at its next
     * frame and, once rendering ends, deletes the output file and posts onExportCancelled.
     */
    public void cancel() {
        flags.setFlag("cancelSave");
        encodeEngine.cancel();
    }

    public void setWatermark(Watermark w) {
        watermark = w;
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    public SPConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    public void replaceRes(SPResParam param) {
        // Resources with type 0 are rejected along with null.
        if (param == null || param.getResType() == 0) {
            LogUtils.warn(TAG, "resource invalid");
            return;
        }
        if (exportManager == null) {
            return;
        }

        exportManager.applyRes(param);
    }

    @Override
    public int addResource(ResCropParam crop) {
        // Returns the manager's layer result, or -1 when crop is null or prepare has not run.
        if (crop == null) {
            return -1;
        }
        return exportManager != null ? exportManager.addLayer(crop) : -1;
    }


    /**
     * Runs on glThread and owns the whole render pass; onPrepared, onFrameUpdate and onRenderDone
     * are invoked synchronously from here rather than posted.
     */
    private void runExport(EncodeParam param) {
        if (exportManager == null) {
            return;
        }
        int total = slideInfo.getFrameCount();
        int outWidth = configManager.getTargetResolution().x;
        int outHeight = configManager.getTargetResolution().y;

        // 启动GL流程
        glThread.makeCurrent();

        ComposeEngine composeEngine = exportManager.getEngine();
        composeEngine.showWatermark(configManager.isSaveWatermark());
        composeEngine.setWatermark(watermark);
        composeEngine.setRecordSize(outWidth, outHeight);

        // 启动播放器管理器流程
        exportManager.startPlayers();

        // 启动编码流程 预准备
        encodeEngine.startEncode(param);
        // Encoding is started and immediately paused before any frame exists; the pause is lifted
        // only after endEncode below.
        encodeEngine.pauseEncode();

        if (listener != null) {
            listener.onPrepared(this);
        }

        FrameTime info = new FrameTime();
        VideoFrame inputFrame = null;

        // Flags are polled once per frame before rendering, error first; an error also clears a
        // pending cancel so the end of this method reports neither cancellation nor success.
        for (int index = 0; index < total; index++) {
            // 导出错误
            if (hasError()) {
                flags.resetFlag("cancelSave");
                LogUtils.debug(TAG, "lifecycle-errorExport: " + hashCode());
                break;
            }

            // 导出取消
            if (isCancelled()) {
                LogUtils.debug(TAG, "lifecycle-cancelExport start at encode step: " + hashCode());
                break;
            }

            // 暂停渲染
            if (paused) {
                LogUtils.debug(TAG, "lifecycle-export-onPause" + hashCode());
                glThread.pause();
            }

            // 获取当前帧的时间信息
            info.timeMs = (long) (index * 1000f / slideInfo.getFps());
            info.index = index;
            info.progress = 1.0f * index / total;

            // Every player is read at the same float millisecond time, which Player.getFrame
            // truncates to a long.
            float readTimestamp = Math.min(index, total - 1) * 1000f / slideInfo.getFps();
            LogUtils.debug(TAG, "export decode for encode index: " + index + ", time: " + readTimestamp);

            // 取每个 layer 当前的帧
            for (EngineId engineId : exportManager.getPlayers().keySet()) {
                Player player = exportManager.getPlayers().get(engineId);
                if (player == null) {
                    continue;
                }
                VideoFrame frame = player.getFrame(readTimestamp);
                if (frame == null) {
                    continue;
                }
                // Texture frames are passed by id with target, rotation and crop; other frames are
                // copied in as NV21 bytes.
                if (frame.isTexture()) {
                    composeEngine.setVideoTexture(engineId,
                        frame.getTextureId(), frame.getWidth(), frame.getHeight(),
                        frame.getTextureTarget(), frame.getRotation(), frame.getCropRect());
                } else {
                    composeEngine.setVideoDataNv21(engineId, frame.getData(),
                        frame.getWidth(), frame.getHeight());
                }
            }
            // Custom players receive the same FrameTime that the listener sees next.
            exportManager.updateCustomPlayers(info);

            // 帧回调
            if (listener != null) {
                listener.onFrameUpdate(this, info);
            }

            // 渲染帧
            int texture = composeEngine.renderForRecord(index);

            // 1：以纹理作为编码输入，2：读取YUV数据作为编码输入
            if (encodeEngine.getEncodedFrames() == 1) {
                // The input frame is allocated once and reused; each frame only updates its
                // texture id.
                if (inputFrame == null) {
                    inputFrame = new VideoFrame(outWidth, outHeight, 2);
                }
                inputFrame.setTextureId(texture);
                inputFrame.setTimestamp(0L);

            } else if (encodeEngine.getEncodedFrames() == 2) {
                if (inputFrame == null) {
                    // Size is rounded down to a multiple of 16, e.g. 1080x1920 becomes 1072x1920;
                    // readPixelsToYuv refills this buffer every frame.
                    int overWidth = outWidth / 16 * 16;
                    int overHeight = outHeight / 16 * 16;
                    inputFrame = new VideoFrame(overWidth, overHeight, 7);
                }
                composeEngine.readPixelsToYuv(inputFrame.getData(),
                    inputFrame.getWidth(), inputFrame.getHeight());
                inputFrame.setTimestamp(0L);
            }

            if (inputFrame != null) {
                // When the encoder rejects a frame, index -1 restarts the loop at frame 0 after
                // the increment, and clearing inputFrame lets it be rebuilt for whichever input
                // mode getEncodedFrames reports next.
                if (!encodeEngine.reportFrameProgress(inputFrame, index)) {
                    LogUtils.e(TAG, "硬编码失败了，编码器内部会自动切换到软编码，一切需要从零开");
                    glThread.makeCurrent();
                    index = -1;
                    inputFrame = null;
                }
            }
        }

        // The encoder is ended and unpaused before it is released.
        encodeEngine.endEncode();
        encodeEngine.resumeEncode();
        encodeEngine.release();

        // 回收渲染资源，视频渲染阶段结束
        glThread.makeCurrent();
        exportManager.stopPlayers();

        if (listener != null) {
            listener.onRenderDone(this);
        }

        // The manager is destroyed and cleared, so another export needs prepare first.
        exportManager.destroy();
        exportManager = null;
        if (inputFrame != null) {
            inputFrame.release();
        }

        // Outcome order is cancellation, then error, then success; the error branch posts nothing
        // because onEncodeError already notified the listener.
        if (isCancelled()) {
            encodeEngine.cancel();
            LogUtils.debug(TAG, "lifecycle-cancelExport end at encode step: " + hashCode());

            flags.resetFlag("cancelSave");
            CommonFileUtil.deleteFile(param.savePath);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExportCancelled(SlideExporter.this);
                    }
                }
            });

        } else if (hasError()) {
            LogUtils.debug(TAG, "lifecycle-errorExport end at encode step: " + hashCode());

        } else if (!encodeEngine.hasAudioPaths()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onExportFinish(SlideExporter.this, param.savePath);
                    }
                }
            });

        } else {
            encodeEngine.startTranscode();
            encodeEngine.stopTranscode();
        }
    }

    /**
     * Wraps errors from the manager and encoder into an onError call on the main thread.
     */
    private void notifyError(final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(SlideExporter.this, code, msg);
                }
            }
        });
    }

    /**
     * Both checks read FlagStore by name, so the names must match those set in cancel and
     * onEncodeError.
     */
    private boolean isCancelled() {
        return (flags != null) && flags.isFlagSet("cancelSave");
    }

    private boolean hasError() {
        return (flags != null) && flags.isFlagSet("saveError");
    }
}
