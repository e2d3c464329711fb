/*
 * Coordinates the playback engines behind one Playback interface: a main ComposeEngine, an
 * optional AudioEngine, DecodeEngines for layer types 3 and 4, and custom video DecodeEngines
 * keyed by SPVideoParam. setupLayers builds the engines from a SlideInfo. play, pause, resume and
 * stop go to every engine in layerEngines, and all but play also go to the custom engines. Engine
 * lifecycle callbacks funnel into onLifecycleChanged, which reports a state to the Callback only
 * once every engine of mode 1, 3 or 4 has reached it. updateCustomEngines runs per render frame:
 * it opens, plays, seeks and closes each custom decoder around its time window and pushes the
 * frames into the compose engine.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.callback.TaskRunner;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.bean.Watermark;
import com.cydelor.slideplayersdk.callback.ResultCallback;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;
import com.cydelor.slideplayersdk.playback.Playback;
import com.cydelor.slideplayersdk.file.FileUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class EngineManager extends BaseEngineManager
        implements Playback, ComposeEngine.LifecycleListener, DecodeEngine.DecodeListener,
        ResultCallback<DecodeEngine> {
    private static final String LOG_TAG = "EngineManager";

    /**
     * Holds the compose engine under EngineId (-100, 1), the audio engine and the decoders for
     * types 3 and 4. allEnginesReady checks this map, and the lifecycle operations iterate over
     * it.
     */
    private ConcurrentHashMap<EngineId, BaseAudioEngine> layerEngines = new ConcurrentHashMap<>();
    /**
     * Only the layer decoders of types 3 and 4, also present in layerEngines; used for seeking,
     * looping, seeking state and GL prepare. setupLayers clears it, destroy does not.
     */
    private HashMap<EngineId, DecodeEngine> decodeEngines = new HashMap<>();
    /**
     * Set by setupLayers for each type-5 layer, so the last one wins, or by addAudioLayer. Volume,
     * mute and audio resource changes reach only this engine.
     */
    private AudioEngine mAudioEngine;
    /**
     * Read by updateCustomEngines, which takes one snapshot per pass. play and resume clear both
     * flags; stop and destroy set both.
     */
    private volatile boolean paused;
    private volatile boolean destroyed;
    /**
     * Last value given to seekTo, or -1 before any seek; onDecodeProgress reports it for
     * user-video decoders.
     */
    private float seekTime = -1;
    private boolean seeking;
    /**
     * Makes onInitFinish fire once per setup; destroy resets it.
     */
    private boolean initFinished;
    /**
     * Set once pauseEngines has prepared the custom decoders and cleared by glUnInit, so each of
     * the two does its one-time work once per pairing.
     */
    private boolean glInitialized;
    private Callback callback;

    // 自定义视频特效引擎
    private ConcurrentHashMap<SPVideoParam, DecodeEngine> customVideoEngines = new ConcurrentHashMap<>();
    SPConfigManager configManager;
    Watermark watermark;
    /**
     * Scratch set used only by nextLayerId to find the greatest key; its order is whatever
     * EngineId.compareTo defines.
     */
    private TreeSet<EngineId> sortedLayerKeys = new TreeSet<>(new Comparator<EngineId>() {

        @Override
        public int compare(EngineId o1, EngineId o2) {
            return o1.compareTo(o2);
        }
    });

    EngineManager(Context context) {
        super(context);
        new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true only if every engine of mode 1, 3 or 4 reports a state equal to the requested
     * state; engines of other modes are skipped, and an empty map gives true. Example: compose
     * engine in state 2 and a decoder still in state 1, asked for 2, gives false.
     */
    private boolean allEnginesReady(int mode) {
        for (BaseAudioEngine engine : layerEngines.values()) {
            switch (engine.getMode()) {
                case 1:
                case 3:
                case 4:
                    if (engine.getState() != mode) {
                        return false;
                    }
            }
        }
        return true;
    }

    /**
     * Resolves the asset path against the application context and applies the current volume, mute
     * and log level from configManager, so configManager and project must already be set.
     */
    private AudioEngine createAudioEngine(String localPath) {
        AudioEngine engine = new AudioEngine(context.getApplicationContext());
        String filePath = FileUtil.getAssetFilePath(context.getApplicationContext(), localPath);
        final Pair<Integer, Integer> timeRange = new Pair<>(0, project.getLifetime());
        engine.setDataSource(filePath, false);
        engine.setVolume(configManager.getPlayVolume());
        engine.setMuted(configManager.isSoundOff());
        engine.setLogLevel(configManager.getLogLevel());
        project.getLifetime();
        return engine;
    }

    /**
     * Registers this object as both decode listener and error callback. The task runner forwards
     * render requests and GL work to the Callback with exitLoop true, where custom engines pass
     * false. Looping follows the current config.
     */
    private DecodeEngine createDecodeEngine(String localPath) {
        DecodeEngine engine = new DecodeEngine(context);
        String filePath = FileUtil.getAssetFilePath(context.getApplicationContext(), localPath);
        final Pair<Integer, Integer> timeRange = new Pair<>(0, project.getLifetime());
        engine.setDecodeListener(this);
        engine.setLogLevel(configManager.getLogLevel());
        engine.setLooping(configManager.isLoop());
        project.getLifetime();
        engine.setErrorCallback(this);
        engine.setTaskRunner(
                new TaskRunner() {
                    @Override
                    public void requestRender() {
                        if (callback != null) {
                            callback.onRequestRender();
                        }
                    }

                    @Override
                    public void runOnGlThread(Runnable r) {
                        if (callback != null) {
                            callback.runOnGlThread(r, true);
                        }
                    }
                });
        engine.setDataSource(filePath, false);
        return engine;
    }

    /**
     * States map as 1 init, 2 play, 3 resume, 4 pause handled, 5 stop. Every engine callback lands
     * here, so the host hears a state only on the call that finds all counted engines in it; while
     * any engine lags, earlier calls return silently.
     */
    private void onLifecycleChanged(final int state) {
        boolean ret = allEnginesReady(state);
        LogUtils.debug(LOG_TAG, "lifecycle-checkEngineStatus: " + state + ", ret: " + ret);
        if (!ret) {
            return;
        }
        // A repeated state 1 after initFinished is dropped. Rendering on the compose engine is
        // re-enabled only at this first full init.
        if (state == 1 && !initFinished) {
            LogUtils.debug(LOG_TAG, "lifecycle-onInitFinish");
            initFinished = true;
            if (engine != null) {
                engine.setRenderDisabled(false);
            }
            if (callback != null) {
                callback.onInitFinish();
            }
        } else if (state == 2) {
            LogUtils.debug(LOG_TAG, "lifecycle-onPlay");
            if (callback != null) {
                callback.onPlay();
            }
        } else if (state == 3) {
            LogUtils.debug(LOG_TAG, "lifecycle-onResume");
            if (callback != null) {
                callback.onResume();
            }
        } else if (state == 4) {
            LogUtils.debug(LOG_TAG, "lifecycle-onPause-handleOperationCallback");
            if (callback != null) {
                callback.onPauseHandled();
            }
        } else if (state == 5) {
            LogUtils.debug(LOG_TAG, "lifecycle-onStop");
            if (callback != null) {
                callback.onStop();
            }
        }
    }

    /**
     * A null project is ignored and the previous engines stay. initialized is false while the maps
     * are rebuilt; custom engines are not cleared here.
     */
    void setupLayers(SlideInfo project, boolean previewMode) {
        if (project == null) {
            return;
        }
        this.project = project;
        this.previewMode = previewMode;

        layerEngines.clear();
        decodeEngines.clear();

        initialized = false;
        engine = createEngine();
        engine.setListener(this);
        // main compose engine
        EngineId id = new EngineId(-100, 1);
        layerEngines.put(id, engine);

        for (SlideInfo.SlideLayer layer : this.project.getLayers()) {
            int type = layer.getTypeCode();
            String path = layer.getPath();
            LogUtils.info(LOG_TAG, "layer type:" + layer.getType() + " res path : " + path);
            BaseAudioEngine layerEngine = null;
            // For type 5 the layer becomes an audio engine and never registers a view. Every other
            // type must register a view on the compose engine first.
            id = new EngineId(layer.getIndex(), type);
            if (type == 5) {
                // Each type-5 layer replaces mAudioEngine, but all of them stay in layerEngines.
                layerEngine = mAudioEngine = createAudioEngine(path);
            } else {
                // A failed registration skips the layer entirely: no blend mode and no decoder.
                if (!engine.registerView(id)) {
                    continue;
                }
                if (type == 2 || type == 6) {
                    engine.loadResource(id, path, previewMode);

                    if (type == 6) { // 文字
                        // The text box is the center and size of the normalized rect; for left
                        // 0.2, top 0.1, right 0.6, bottom 0.5 this gives position (0.4, 0.3) and
                        // size (0.4, 0.4).
                        PointF position =
                                new PointF(layer.getNormalizedRect().centerX(), layer.getNormalizedRect().centerY());
                        PointF size = new PointF(layer.getNormalizedRect().width(), layer.getNormalizedRect().height());
                        engine.setBoxParam(id.layerId, position, size, 0.f);
                        // 标签, 用于区分obj的标签
                        engine.setDyTextLifeTime(id.layerId, layer.getTag(), 0);
                    } else {
                        engine.setViewRoi(id, layer.getNormalizedRect());
                    }
                }
                // Applied to every registered non-audio layer, including types that load no
                // resource here.
                engine.setBlendMode(id, layer.getBlend());
                if (type == 4 || type == 3) {
                    layerEngine = createDecodeEngine(path);
                    decodeEngines.put(id, (DecodeEngine) layerEngine);
                }
            }
            // Only types 3, 4 and 5 produce an engine; they get the log level and legacyFactor set
            // to the project lifetime.
            if (layerEngine != null) {
                layerEngine.setLogLevel(configManager.getLogLevel());
                layerEngine.legacyFactor = project.getLifetime();
                layerEngines.put(id, layerEngine);
            }
        }
        // initialized becomes true only after the output path is applied.
        applyOutputPath();
        initialized = true;
    }

    /**
     * Seeks only the layer decoders; custom engines are positioned by updateCustomEngines instead.
     */
    void updateDecodeTime(long ts) {
        for (DecodeEngine decodeEngine : decodeEngines.values()) {
            decodeEngine.seekPrecisely(ts);
        }
    }

    /**
     * Returns the live map, so changes by the caller alter which decoders later seek, loop and GL
     * calls reach.
     */
    HashMap<EngineId, DecodeEngine> getDecodeEngines() {
        return decodeEngines;
    }

    /**
     * initGL and prepare on the layer decoders run on every call. The custom decoders are prepared
     * only until glInitialized is set, and again after glUnInit clears it.
     */
    void pauseEngines() {
        if (engine != null) {
            engine.initGL();
        }
        for (DecodeEngine decodeEngine : decodeEngines.values()) {
            decodeEngine.prepare();
        }

        if (glInitialized) {
            return;
        }

        for (DecodeEngine decodeEngine : customVideoEngines.values()) {
            decodeEngine.prepare();
        }
        glInitialized = true;
    }

    /**
     * Each custom clip gets a window from 200 ms before resStart to 200 ms after its end, clamped
     * to 0 and the project lifetime. Example: resStart 1000, resDuration 3000 and lifetime 10000
     * give a window of 800 to 4200. The decoder opens from 800 until 4000, plays from 1000 until
     * 4000, closes from 4190, and receives frames whenever canPause is true.
     */
    void updateCustomEngines(final FrameTime renderTime) {
        // Stops driving custom engines after stop or destroy until play or resume clears the flag.
        if (renderTime == null || customVideoEngines == null || project == null || engine == null || destroyed) {
            return;
        }
        final float duration = project.getLifetime();
        final boolean paused = this.paused;
        final float currentTime = renderTime.timeMs;
        final int CUSTOM_PRE_TIME = 200;
        final int CUSTOM_SPACE_TIME = 10;
        for (SPVideoParam videoParam : customVideoEngines.keySet()) {
            final DecodeEngine decodeEngine = customVideoEngines.get(videoParam);
            if (decodeEngine == null) {
                continue;
            }
            // 自定义提前200ms初始化, 10ms销毁
            float startTime = Math.max(videoParam.resStart - CUSTOM_PRE_TIME, 0);
            float endTime = Math.min(videoParam.resStart + videoParam.resDuration + CUSTOM_PRE_TIME, duration);

            if (currentTime >= startTime && currentTime <= endTime) {
                // 初始化解码引擎并设置缩略图
                if (currentTime < endTime - CUSTOM_PRE_TIME && !decodeEngine.isAvailable()) {
                    // 需要提前设置缓存图
                    if (!decodeEngine.canStop()) {
                        // The thumbnail is set only when canStop is false, as a placeholder before
                        // decoded frames arrive.
                        engine.setImageFromPath(videoParam.layerId, videoParam.resId, videoParam.thumbPath,
                                videoParam.cropArea, 0);
                    }
                    // This branch repeats on each frame while isAvailable stays false.
                    decodeEngine.setDataSource(videoParam.path, false);
                    decodeEngine.prepare();
                    LogUtils.warn(LOG_TAG,
                            "custom init, resId:"
                                    + videoParam.resId
                                    + ", currentTime: "
                                    + currentTime
                                    + ", diff: "
                                    + (currentTime - videoParam.resStart));
                }

                // 播放时，判断resId是否可以播放
                if (currentTime >= startTime + CUSTOM_PRE_TIME
                        && currentTime < endTime - CUSTOM_PRE_TIME
                        && !decodeEngine.canSeek()
                        && !paused) {
                    // Not started while paused; the next pass after resume starts it if the time
                    // is still inside the play range.
                    decodeEngine.play();
                    LogUtils.warn(LOG_TAG,
                            "custom play, resId:"
                                    + videoParam.resId
                                    + ", currentTime: "
                                    + currentTime
                                    + ", diff: "
                                    + (currentTime - videoParam.resStart));
                }

                // Fires in the last 10 ms of the window. It uses the same stop, start and
                // refreshPtsInfoNow sequence as the out-of-window branch, so the decoder is reset
                // whether the end is reached in-window or skipped past.
                if (currentTime >= endTime - CUSTOM_SPACE_TIME && decodeEngine.canSeek()) {
                    // 结束Loop时，关闭解码
                    decodeEngine.stop();
                    decodeEngine.start();
                    decodeEngine.refreshPtsInfoNow();
                    LogUtils.warn(LOG_TAG,
                            "custom destroy, resId:"
                                    + videoParam.resId
                                    + ", currentTime: "
                                    + currentTime
                                    + ", diff: "
                                    + (currentTime - videoParam.resStart - videoParam.resDuration));
                }

                // 设置视频的每一帧时，判断引擎状态
                if (decodeEngine.canPause()) {
                    // 在特定时间内有效
                    float diffTime = Math.max(currentTime - videoParam.resStart, 0);
                    // The offset is measured from resStart and clamped to the project lifetime,
                    // not to resDuration; for currentTime 2500 and resStart 1000 it is 1500.
                    diffTime = Math.min(diffTime, duration);
                    // canStop decides between seekTo and seekPrecisely for this frame.
                    if (decodeEngine.canStop()) {
                        decodeEngine.seekTo(diffTime);
                    } else {
                        decodeEngine.seekPrecisely(diffTime);
                    }

                    final VideoFrame frame = decodeEngine.getCurrentFrame();
                    // canPause() is checked again because the seekTo or seekPrecisely call above can
                    // change the engine state before the frame is read.
                    if (decodeEngine.canPause() && frame != null && frame.isValid()) {
                        // Texture frames pass the texture id and other frames pass raw data; both
                        // carry size, rotation, format and the crop area.
                        if (frame.isTextureFrame()) { // 导出纹理
                            engine.setImageTexture(videoParam.layerId, videoParam.resId, frame.getTextureId(),
                                    frame.getWidth(), frame.getHeight(), frame.getRotation(), frame.getFormat(),
                                    videoParam.cropArea, 0);
                        } else {
                            engine.setImagePixels(videoParam.layerId, videoParam.resId, frame.getData(),
                                    frame.getWidth(), frame.getHeight(), frame.getRotation(), frame.getFormat(),
                                    videoParam.cropArea, 0);
                        }
                    }
                }
            } else {
                // Outside the window an available decoder is reset the same way, which also
                // handles a seek that jumps over the window.
                if (decodeEngine.isAvailable()) {
                    // 结束Loop时，关闭解码
                    decodeEngine.stop();
                    decodeEngine.start();
                    decodeEngine.refreshPtsInfoNow();
                    LogUtils.warn(LOG_TAG, "custom destroy, resId:" + videoParam.resId);
                }
            }
        }
    }

    /**
     * Does nothing unless pauseEngines has run. It releases compose GL, calls start on layer and
     * custom decoders, and clears the flag so the next pauseEngines prepares the custom decoders
     * again.
     */
    void glUnInit() {
        if (!glInitialized) {
            return;
        }

        LogUtils.debug(LOG_TAG, "lifecycle-glUnInit");
        if (engine != null) {
            engine.releaseGL();
        }

        for (DecodeEngine decodeEngine : decodeEngines.values()) {
            decodeEngine.start();
        }

        for (DecodeEngine decodeEngine : customVideoEngines.values()) {
            decodeEngine.start();
        }
        glInitialized = false;
    }

    /**
     * True when any layer decoder's duration reaches timeMs; with durations 3000 and 5000, a time
     * of 4000 gives true and 6000 gives false. No decoders gives false.
     */
    boolean hasDecodeEngineAt(float timeMs) {
        if (decodeEngines == null || decodeEngines.size() <= 0) {
            return false;
        }
        for (DecodeEngine decodeEngine : decodeEngines.values()) {
            if (decodeEngine.getDuration() >= timeMs) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each key is checked on its own and unknown keys are ignored; the new value is read back from
     * configManager rather than passed in.
     */
    void onConfigChanged(String key) {
        if (configManager == null) {
            return;
        }

        if (TextUtils.equals(key, "soundOff")) {
            setSoundOff(configManager.isSoundOff());
        }

        if (TextUtils.equals(key, "logLevel")) {
            setLogLevel(configManager.getLogLevel());
        }

        if (TextUtils.equals(key, "loop")) {
            setLoop(configManager.isLoop());
        }

        if (TextUtils.equals(key, "playVolume")) {
            setPlayVolume(configManager.getPlayVolume());
        }

        if (TextUtils.equals(key, "showWatermark") && engine != null) {
            engine.showWatermark(configManager.isShowWatermark());
        }
    }

    /**
     * Errors from layer and custom decoders alike are forwarded unchanged; the engine argument is
     * not used.
     */
    @Override
    public void onResult(final DecodeEngine engine, final int errorCode, String errorMessage) {
        LogUtils.debug(LOG_TAG, "decode engine onError:" + errorCode);
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }

    /**
     * Null or type-0 params are rejected. Without a compose engine every type is ignored,
     * including the audio type 3.
     */
    void handleResource(SPResParam resParam) {
        if (resParam == null || resParam.getResType() == 0) {
            LogUtils.warn(LOG_TAG, "resource invalid");
            return;
        }

        if (engine == null) {
            return;
        }

        if (resParam.getResType() == 1) {
            engine.applyResParam(resParam);

            // 删除自定义引擎
            SPVideoParam videoParam = new SPVideoParam();
            videoParam.layerId = resParam.layerId;
            videoParam.resId = resParam.resId;
            releaseCustomEngine(videoParam);
        } else if (resParam.getResType() == 2) {
            // The map key is the object returned by copy(), not the caller's param.
            SPVideoParam newParam = ((SPVideoParam) resParam).copy();
            // 新增自定义引擎
            createCustomEngine(newParam);

            // 对于startTime=0的视频，提前缓存缩略图
            if (newParam.resStart == 0 && engine != null) {
                engine.setImageFromPath(newParam.layerId, newParam.resId, newParam.thumbPath, newParam.cropArea, 0);
            }
        } else if (resParam.getResType() == 3) {
            if (mAudioEngine != null) {
                // Only the single mAudioEngine is updated, with an empty second argument.
                mAudioEngine.resetWithSource(resParam.layerId, "", resParam.path);
            }
        } else if (resParam.getResType() == 4) {
            engine.applyResParam(resParam);
        }
    }

    /**
     * The value is not stored here; new audio engines read it from configManager when created.
     */
    void setSoundOff(boolean mute) {
        if (mAudioEngine != null) {
            mAudioEngine.setMuted(mute);
        }
    }

    void setPlayVolume(float volume) {
        if (mAudioEngine != null) {
            mAudioEngine.setVolume(volume);
        }
    }

    /**
     * Reaches layer engines only; custom engines keep their level.
     */
    void setLogLevel(int logLevel) {
        for (BaseAudioEngine layengine : layerEngines.values()) {
            layengine.setLogLevel(logLevel);
        }
    }

    /**
     * Layer decoders only; custom engines are not affected.
     */
    public void setLoop(boolean loop) {
        for (DecodeEngine decodeEngine : decodeEngines.values()) {
            decodeEngine.setLooping(loop);
        }
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Dropped when no compose engine exists yet, so it has effect only after setupLayers.
     */
    void setSurfaceSize(int width, int height) {
        if (engine == null) {
            return;
        }
        LogUtils.debug(LOG_TAG, "setSurfaceSize w: " + width + " h: " + height);
        engine.setSurfaceRect(width, height);
    }

    /**
     * The watermark goes to the engine field, not the parameter, before this engine counts toward
     * init.
     */
    @Override
    public void onEngineReady(ComposeEngine engine) {
        if (watermark != null) {
            this.engine.setWatermark(watermark);
        }

        onLifecycleChanged(1);
    }

    @Override
    public void setSeeking(boolean seeking) {
        // The flag is kept in the seeking field, which is only read for the progress log.
        this.seeking = seeking;

        // get can return null when releaseCustomEngine removes the entry during iteration; such
        // entries are skipped.
        for (SPVideoParam videoParam : customVideoEngines.keySet()) {
            DecodeEngine decodeEngine = customVideoEngines.get(videoParam);
            if (decodeEngine != null) {
                decodeEngine.setSeeking(seeking);
            }
        }
        // Compose and audio engines do not receive the seeking flag.
        for (DecodeEngine decodeEngine : decodeEngines.values()) {
            decodeEngine.setSeeking(seeking);
        }
    }

    /**
     * Decoders flagged isUserVideo are left out of lifecycle aggregation here and in the other
     * onDecode callbacks.
     */
    @Override
    public void onDecodeInit(final DecodeEngine engine) {
        if (engine.isUserVideo) {
            return;
        }

        onLifecycleChanged(1);
    }

    @Override
    public void onPlay(ComposeEngine engine) {
        onLifecycleChanged(2);
    }

    /**
     * The compose engine is destroyed through layerEngines, and custom engines are stopped before
     * being destroyed. initFinished is reset so a later setup can report init again.
     */
    @Override
    public void destroy() {
        destroyed = true;
        paused = true;
        LogUtils.debug(LOG_TAG, "lifecycle-operation-destroy: " + hashCode());

        for (BaseAudioEngine engine : layerEngines.values()) {
            engine.destroy();
        }

        for (DecodeEngine customEngine : customVideoEngines.values()) {
            customEngine.stop();
            customEngine.destroy();
            LogUtils.warn(LOG_TAG, "custom destroy");
        }
        sortedLayerKeys.clear();
        layerEngines.clear();
        customVideoEngines.clear();

        initialized = false;
        initFinished = false;
        engine = null;
        mAudioEngine = null;
    }

    /**
     * For a user-video decoder it reports the stored seekTime and does not move the compose or
     * audio engines. For a layer decoder it moves both to that decoder's position and reports it
     * truncated, so 1234.7 becomes 1234.
     */
    @Override
    public void onDecodeProgress(final DecodeEngine engine, final float lastSeekTime) {
        LogUtils.debug(
                LOG_TAG,
                "audio decode engine onSeekTo:"
                        + lastSeekTime
                        + ", mIsSeeking: "
                        + seeking
                        + " , isUser: "
                        + engine.isUserVideo);
        if (engine.isUserVideo) {
            if (callback != null) {
                callback.onSeek((int) seekTime);
            }
            return;
        }

        if (this.engine != null) {
            this.engine.seekTo(lastSeekTime);
        }

        if (this.mAudioEngine != null) {
            this.mAudioEngine.seekTo(lastSeekTime);
        }

        if (callback != null) {
            callback.onSeek((int) lastSeekTime);
        }
    }

    @Override
    public void onDecodeResume(DecodeEngine engine) {
        if (engine.isUserVideo) {
            return;
        }

        onLifecycleChanged(3);
    }

    @Override
    public void onStop(ComposeEngine engine) {
        onLifecycleChanged(5);
    }

    /**
     * When a decoder covers the target, only the decoders seek and the compose and audio engines
     * follow through onDecodeProgress. Otherwise every layer engine seeks directly; for example,
     * decoders of 5000 ms and a seek to 6000 go to all layer engines. Custom engines are not
     * seeked here.
     */
    @Override
    public void seekTo(float seekTime) {

        LogUtils.debug(LOG_TAG, "lifecycle-operation-seekTo: " + seekTime);

        this.seekTime = seekTime;
        // 添加音频与其他layer不保证一致性
        if (hasDecodeEngineAt(seekTime)) {
            LogUtils.debug(LOG_TAG, "audio hasDecodeEngine: " + seekTime);
            for (DecodeEngine engine : decodeEngines.values()) {
                engine.seekTo(seekTime);
            }
        } else {
            for (BaseAudioEngine engine : layerEngines.values()) {
                engine.seekTo(seekTime);
            }
        }
    }

    /**
     * A non-user decoder stopping counts toward the aggregated state 5.
     */
    @Override
    public void onDecodeStop(DecodeEngine engine) {
        if (engine.isUserVideo) {
            return;
        }

        onLifecycleChanged(5);
    }

    @Override
    public void onResume(ComposeEngine engine) {
        onLifecycleChanged(3);
    }

    /**
     * A non-user decoder pausing counts toward the aggregated state 4.
     */
    @Override
    public void onDecodePause(DecodeEngine engine) {
        if (engine.isUserVideo) {
            return;
        }
        onLifecycleChanged(4);
    }

    @Override
    public void onPause(ComposeEngine engine) {
        onLifecycleChanged(4);
    }

    @Override
    public void onDecodePlay(DecodeEngine engine) {
        if (engine.isUserVideo) {
            return;
        }

        onLifecycleChanged(2);
    }

    /**
     * Only logs; no state is aggregated for destroy.
     */
    @Override
    public void onDecodeDestroy(DecodeEngine engine) {
        LogUtils.debug(LOG_TAG, "decode engine lifecycle-onDestroy");
    }

    /**
     * If an audio engine exists, returns the layerId of the first type-5 key found, in unspecified
     * map order, or -1 if there is none. Otherwise it creates one, keys it by its own mode, and
     * adds a type-5 layer named "audio" to the project.
     */
    @Override
    int addAudioLayer(String mAudioPath) {
        if (mAudioEngine != null) {
            for (EngineId engineId : layerEngines.keySet()) {
                if (engineId.getEngineType() == 5) {
                    return engineId.getLayerId();
                }
            }
            return -1;
        } else {
            mAudioEngine = createAudioEngine(mAudioPath);
            int layerId = nextLayerId();
            layerEngines.put(new EngineId(layerId, mAudioEngine.getMode()), mAudioEngine);
            project.addLayer(project.createLayer(layerId, "audio", 5, 0));
            return layerId;
        }
    }

    /**
     * The paused flag also keeps updateCustomEngines from starting custom decoders.
     */
    @Override
    public void pause() {
        paused = true;
        LogUtils.debug(LOG_TAG, "lifecycle-operation-pause: " + hashCode());
        for (BaseAudioEngine engine : layerEngines.values()) {
            engine.pause();
        }

        for (DecodeEngine engine : customVideoEngines.values()) {
            engine.pause();
        }
    }

    /**
     * Custom engines are not played here; updateCustomEngines starts them once the time is inside
     * their play range.
     */
    @Override
    public void play() {
        destroyed = false;
        paused = false;
        LogUtils.debug(LOG_TAG, "lifecycle-operation-play: " + hashCode());
        for (BaseAudioEngine engine : layerEngines.values()) {
            engine.play();
        }
    }

    /**
     * Requires project and configManager; template and preview sizes are both the project size,
     * and dimensions span 0 to the lifetime.
     */
    @Override
    ComposeEngine createEngine() {
        ComposeEngine mainEngine = super.createEngine();
        mainEngine.dimensions = new Pair<>(0, project.getLifetime());
        mainEngine.showWatermark(configManager.isShowWatermark());
        mainEngine.setTemplateSize(project.getWidth(), project.getHeight());
        mainEngine.setPreviewSize(project.getWidth(), project.getHeight());
        mainEngine.setLogLevel(configManager.getLogLevel());
        return mainEngine;
    }

    /**
     * Clears both flags so updateCustomEngines drives the custom engines again.
     */
    @Override
    public void resume() {
        destroyed = false;
        paused = false;
        LogUtils.debug(LOG_TAG, "lifecycle-operation-resume: " + hashCode());

        for (BaseAudioEngine engine : layerEngines.values()) {
            engine.resume();
        }

        for (DecodeEngine engine : customVideoEngines.values()) {
            engine.resume();
        }
    }

    /**
     * Sets destroyed as well, so custom engines stay idle in updateCustomEngines until play or
     * resume.
     */
    @Override
    public void stop() {
        destroyed = true;
        paused = true;
        LogUtils.debug(LOG_TAG, "lifecycle-operation-stop: " + hashCode());
        for (BaseAudioEngine engine : layerEngines.values()) {
            engine.stop();
        }

        for (DecodeEngine engine : customVideoEngines.values()) {
            engine.stop();
        }
    }

    /**
     * Takes the larger of the greatest layer key's layerId and the last view handle's layerId,
     * floors it at 0 and adds 1. Example: keys -100 and 2 with view handle 3 give 4; only the
     * compose key -100 and no views give 1.
     */
    @Override
    int nextLayerId() {
        int vid = 0;
        int aid = 0;
        if (!layerEngines.isEmpty()) {
            sortedLayerKeys.clear();
            sortedLayerKeys.addAll(layerEngines.keySet());
            aid = sortedLayerKeys.last().layerId;
        }

        if (engine != null && !engine.viewHandles.isEmpty()) {
            vid = engine.viewHandles.lastKey().layerId;
        }

        int id = Math.max(aid, vid);
        if (id < 0) {
            id = 0;
        }
        return id + 1;
    }

    // 自定义引擎代码
    private void releaseCustomEngine(SPVideoParam videoParam) {
        // The entry leaves the map at once, but teardown runs on the GL thread. The error callback
        // is detached first so errors during teardown do not reach onResult. Requires the Callback
        // to be set.
        DecodeEngine decodeEngine = customVideoEngines.get(videoParam);
        if (decodeEngine != null) {
            decodeEngine.setErrorCallback(null);
            customVideoEngines.remove(videoParam);
            callback.runOnGlThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            decodeEngine.start();
                            decodeEngine.stop();
                            decodeEngine.destroy();
                        }
                    },
                    false);
        }
    }

    /**
     * Replaces any engine stored under an equal key. No data source is set here;
     * updateCustomEngines sets it when the window is reached.
     */
    private void createCustomEngine(SPVideoParam videoParam) {
        releaseCustomEngine(videoParam);

        final DecodeEngine decodeEngine = new DecodeEngine(context, true);
        final Pair<Integer, Integer> timeRange = new Pair<>((int) videoParam.resStart, (int) videoParam.resDuration);
        decodeEngine.setDecodeListener(this);
        decodeEngine.setErrorCallback(this);
        decodeEngine.setTaskRunner(
                new TaskRunner() {
                    @Override
                    public void requestRender() {
                        if (callback != null) {
                            callback.onRequestRender();
                        }
                    }

                    @Override
                    public void runOnGlThread(Runnable r) {
                        if (callback != null) {
                            callback.runOnGlThread(r, false);
                        }
                    }
                });
        customVideoEngines.put(videoParam, decodeEngine);
    }

    /**
     * onLifecycleChanged drives the lifecycle hooks, onDecodeProgress drives onSeek and onResult
     * drives onError. runOnGlThread gets exitLoop true from layer decoders and false from custom
     * engines and their teardown.
     */
    public interface Callback {
        void onSeek(int position);

        void onPlay();

        void onResume();

        void onError(int errorCode, String message);

        void onInitFinish();

        void onPauseHandled();

        void onStop();

        void runOnGlThread(Runnable runnable, boolean exitLoop);

        void onRequestRender();
    }
}
