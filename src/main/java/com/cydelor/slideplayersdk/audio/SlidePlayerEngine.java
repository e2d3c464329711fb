package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.Watermark;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.ResCropParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.playback.ResourceHost;

/**
 * Exports a slide show to a video file through SlideExporter, and reports to either listener
 * shape its callers use. Start, progress, finish, error and cancel arrive on the main thread;
 * prepared and frame callbacks on the export's GL thread.
 */
public class SlidePlayerEngine implements ResourceHost {

    /**
     * All work goes to the exporter. This class keeps only the listeners, the output path and the
     * prepared/started flags.
     */
    private final SlideExporter exporter;
    private ExportListener exportListener;
    private Listener listener;
    private String outputPath;
    private boolean prepared;
    private boolean started;

    public SlidePlayerEngine(Context context) {
        exporter = new SlideExporter(context);
        // One exporter listener passes each event on to both listener styles. Either may be null,
        // and ExportListener is always told first.
        exporter.setListener(new SlideExporter.ExportListener() {
            @Override
            public void onPrepared(SlideExporter e) {
                if (listener != null) {
                    // outputPath is the path startExport last stored, and null before that. It is
                    // passed out as the videoId argument.
                    listener.onPrepared(SlidePlayerEngine.this, outputPath);
                }
            }

            @Override
            public void onExportStart(SlideExporter e) {
                if (exportListener != null) {
                    exportListener.onExportStart(SlidePlayerEngine.this);
                }
                if (listener != null) {
                    listener.onStart(SlidePlayerEngine.this);
                }
            }

            @Override
            public void onError(SlideExporter e, int error, String msg) {
                if (exportListener != null) {
                    exportListener.onExportError(SlidePlayerEngine.this, error);
                }
                if (listener != null) {
                    listener.onError(SlidePlayerEngine.this, error, msg);
                }
            }

            @Override
            public void onEncodeError(SlideExporter e, int error) {
                // Encode errors reach both listeners like any other error, with a null message.
                onError(e, error, null);
            }

            @Override
            public void onExportProgress(SlideExporter e, float progress) {
                if (exportListener != null) {
                    exportListener.onExportProgress(SlidePlayerEngine.this, progress);
                }
                if (listener != null) {
                    listener.onProgress(SlidePlayerEngine.this, progress);
                }
            }

            @Override
            public void onExportFinish(SlideExporter e, String path) {
                if (exportListener != null) {
                    exportListener.onExportFinish(SlidePlayerEngine.this, path);
                }
                if (listener != null) {
                    listener.onFinish(SlidePlayerEngine.this);
                }
            }

            // Not passed on to either listener.
            @Override
            public void onRenderDone(SlideExporter e) {
            }

            @Override
            public void onExportCancelled(SlideExporter e) {
                // Only ExportListener hears of a cancel, because Listener has no cancel callback.
                if (exportListener != null) {
                    exportListener.onExportCancel(SlidePlayerEngine.this);
                }
            }

            @Override
            public void onFrameUpdate(SlideExporter e, FrameTime info) {
                if (exportListener != null) {
                    exportListener.onFrameRender(SlidePlayerEngine.this, info);
                }
                if (listener != null) {
                    listener.onFrame(SlidePlayerEngine.this, info);
                }
            }
        });
    }

    public void prepare(String dir, String composeJson, boolean isPreview) {
        exporter.prepare(dir, composeJson, isPreview);
        // Set once exporter.prepare returns; if prepare throws, the flag stays false.
        prepared = true;
    }

    /**
     * An alias of prepare, and it sets the same flag.
     */
    public void loadTemplate(String dir, String composeJson, boolean isPreview) {
        prepare(dir, composeJson, isPreview);
    }

    @Override
    public int addResource(ResCropParam resource) {
        return exporter.addResource(resource);
    }

    public int addResLayer(ResCropParam resource) {
        return addResource(resource);
    }

    /** Adds an audio (5) or image (7) layer; -1 for any other type. */
    public int addStaticLayer(int type) {
        return exporter.registerLayer(type);
    }

    @Override
    public void replaceRes(SPResParam resource) {
        exporter.replaceRes(resource);
    }

    @Override
    public void setLayerEnabled(int layerId, boolean visible) {
        exporter.setLayerEnabled(layerId, visible);
    }

    public void setLayerVisible(int layerId, boolean visible) {
        setLayerEnabled(layerId, visible);
    }

    public void setWatermark(Watermark watermark) {
        exporter.setWatermark(watermark);
    }

    public SPConfigManager getConfigManager() {
        return exporter.getConfigManager();
    }

    /** Both callers pass the SDK's log level (8); the exporter has no other setting for it. */
    public void setRenderMode(int mode) {
        getConfigManager().setLogLevel(mode);
    }

    public void setQuality(int quality) {
        getConfigManager().setLogLevel(quality);
    }

    public void setExportListener(ExportListener listener) {
        this.exportListener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startExport(String path) {
        outputPath = path;
        // started decides whether cancelExport reaches the exporter. It stays false without a
        // prior prepare or with an empty path, but the exporter is asked to start in either case.
        started = prepared && !TextUtils.isEmpty(path);
        exporter.startExport(path);
    }

    /** Does nothing before an export has started. */
    public void cancelExport() {
        if (started) {
            exporter.cancel();
        }
    }

    public void stop() {
        // Stopping only cancels the export; nothing is released.
        cancelExport();
    }

    public interface ExportListener {
        void onExportStart(SlidePlayerEngine engine);

        void onExportProgress(SlidePlayerEngine engine, float progress);

        void onExportFinish(SlidePlayerEngine engine, String path);

        void onExportError(SlidePlayerEngine engine, int errorCode);

        void onExportCancel(SlidePlayerEngine engine);

        void onExportPause(SlidePlayerEngine engine);

        void onExportResume(SlidePlayerEngine engine);

        void onFrameRender(SlidePlayerEngine engine, FrameTime time);

        void onResLayerChanged(SlidePlayerEngine engine, int resLayerId, String rect);
    }

    public interface Listener {
        void onPrepared(SlidePlayerEngine engine, String videoId);

        void onStart(SlidePlayerEngine engine);

        void onFrame(SlidePlayerEngine engine, FrameTime time);

        void onPause(SlidePlayerEngine engine);

        void onProgress(SlidePlayerEngine engine, float progress);

        /**
         * msg is null when the error came from onEncodeError.
         */
        void onError(SlidePlayerEngine engine, int code, String msg);

        void onStateChanged(SlidePlayerEngine engine, int state);

        void onFinish(SlidePlayerEngine engine);

        void onRelease(SlidePlayerEngine engine);
    }
}
