/*
 * Drives slide playback over an EngineManager: play, pause, resume and stop are posted as
 * runnables to a PlaybackHost, and EngineManager answers through the Callback methods, which set
 * an integer status and forward events to the SlideEventListener. getRenderer is the per-frame
 * path: it applies a pending surface size, reads the frame time, stops once past the slide
 * lifetime, advances decode time, pushes each decode engine's frame into the compose engine and
 * renders. status, initFinished, seeking and FlagStore string flags are shared between these
 * paths. setSource creates the EngineManager, so little happens before it; a posted play or resume
 * waits on this object's monitor until onInitFinish or destroy.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.texture.TextureParams;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.callback.SlideEventListener;
import com.cydelor.slideplayersdk.controller.SPController;
import com.cydelor.slideplayersdk.manager.FlagStore;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.ResCropParam;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.playback.PlaybackHost;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

final class ControllerImpl extends SPController implements EngineManager.Callback {
    private static final String TAG = "SPController";

    private Context appContext;
    private SlideEventListener listener;

    /**
     * Host that runs the runnables posted by play, pause, resume and stop; destroy sets it to
     * null, after which postToRender drops them without running them.
     */
    protected PlaybackHost renderHandler;
    private EngineManager engineManager;
    /**
     * Reused for every frame: fetchFrameTime fills this same instance, and getRenderer may
     * overwrite its index, progress and timeMs before handing it to onFrameUpdate.
     */
    private FrameTime frameTime = new FrameTime();
    // status values: -100 invalid, 10 initialized, 100 playing, 200 paused, 300 stopped
    private int status;
    /**
     * Status captured by onPause and consumed by onActiveResume, which resets it to -100 so a
     * later resume does not act on a stale state.
     */
    private int lastStatus;
    /**
     * Set by onInitFinish and cleared by destroy; volatile so a value set on one thread is seen by
     * the play and resume runnables and by needsRender.
     */
    private volatile boolean initFinished;
    private FlagStore flagManager;
    /**
     * True from the first getRenderer call that reaches the end of initGl until releaseGl;
     * renderFrame and the custom-engine updates are skipped while it is false.
     */
    private boolean glInitialized;
    /**
     * Volatile because getRenderer and seekTo read it on other threads while setSeeking changes
     * it under "lock".
     */
    private volatile boolean seeking;
    /**
     * Status saved when a seek starts, so ending the seek resumes only if playback was running
     * (100) before it.
     */
    private int seekStatus;
    private SlideInfo slideInfo;
    /**
     * Last size passed to resize, kept so it can be applied later if the engine was not ready yet.
     */
    private Point surfaceSize = new Point();
    /**
     * Zero-length array used only as a monitor for setSeeking; waitForNotify and notifyLock use this
     * object's own monitor instead.
     */
    private final byte[] lock = new byte[0];
    private SPConfigManager configManager;

    @Deprecated
    ControllerImpl(Context context) {
        // Same as passing false, which makes SPControllerFactory.createRenderer return a
        // NonGlPlaybackHost.
        this(context, false);
    }

    /**
     * The renderer and flag store are created here, but the engine manager is only created later by
     * setSource, so most methods must tolerate a null engineManager.
     */
    ControllerImpl(Context context, boolean pauseRenderOnWait) {
        // With a null context appContext stays null, and initDecodeEngine calls
        // appContext.getApplicationContext(), so a non-null context is needed before setSource.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        status = -100;
        lastStatus = -100;
        // The config manager comes first; its observer reads engineManager only when a change
        // arrives, so config changes made before setSource are not forwarded.
        initConfigManager();
        initRenderer(pauseRenderOnWait);
        flagManager = new FlagStore();
    }

    private void initDecodeEngine() {
        // Loading a new source replaces any previous engine manager, destroying it first so only
        // one set of engines is live.
        if (engineManager != null) {
            engineManager.destroy();
        }
        engineManager = new EngineManager(appContext.getApplicationContext());
        engineManager.setCallback(this);
        // Shares the controller's config manager, so the target resolution set in setSource just
        // before this call is visible to the new engines.
        engineManager.configManager = configManager;
    }

    private void initGl() {
        if (engineManager == null) {
            return;
        }

        // Runs on every getRenderer call: pauseEngines is called each frame, while the listener
        // callback and flag below happen once until releaseGl clears glInitialized.
        engineManager.pauseEngines();

        if (glInitialized) {
            return;
        }

        if (listener != null) {
            // On first GL setup the listener receives onStopped; releaseGl resets the flag so this
            // fires again after GL is rebuilt.
            listener.onStopped();
        }
        glInitialized = true;
    }

    private FrameTime fetchFrameTime() {
        // Returns the shared frameTime filled by the compose engine, or null when no engine
        // exists, which makes getRenderer return null for that frame.
        if (engineManager != null && engineManager.hasEngine()) {
            engineManager.getEngine().fillCurrentTime(frameTime);
            return frameTime;
        }
        return null;
    }

    private TextureParams renderFrame() {
        if (engineManager == null || !glInitialized) {
            return null;
        }
        boolean engineValid = engineManager.hasEngine();

        // Frame uploads happen only when status is not -100, the value the constructor starts with
        // and destroy sets; each decode engine's current frame goes to the compose engine under
        // its EngineId, as a texture for texture frames and as NV21 bytes otherwise.
        if (status != -100) {
            Map<EngineId, DecodeEngine> map = engineManager.getDecodeEngines();
            for (EngineId id : map.keySet()) {
                DecodeEngine engine = map.get(id);
                if (engine == null) {
                    continue;
                }
                VideoFrame frame = engine.getCurrentFrame();
                if (engineValid && frame != null && frame.isValid()) {
                    if (frame.isTextureFrame()) {
                        engineManager.getEngine().setVideoTexture(id, frame.getTextureId(), frame.getWidth(), frame.getHeight(), frame.getTextureType(), frame.getRotation(), frame.getCropRect());
                    } else {
                        engineManager.getEngine().setVideoDataNv21(id, frame.getData(), frame.getWidth(), frame.getHeight());
                    }
                }
            }
        }

        TextureParams textureParams = null;
        // render runs whenever an engine exists and GL is set up, even when status is -100 and no
        // frames were uploaded above.
        if (engineValid && glInitialized) {
            textureParams = engineManager.getEngine().render();
        }
        return textureParams;
    }

    private void initConfigManager() {
        configManager = new SPConfigManager();
        configManager.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Only string arguments are forwarded, and only once setSource has created the
                // engine manager.
                if (engineManager != null && arg instanceof String) {
                    engineManager.onConfigChanged((String) arg);
                }
            }
        });
    }

    /**
     * A timeout of zero or less waits without limit; an interrupt is printed and the method
     * returns as if notified, so callers carry on after waking whatever the cause.
     */
    private void waitForNotify(long timeout) {
        synchronized (this) {
            try {
                if (timeout <= 0) {
                    wait();
                } else {
                    wait(timeout);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes at most one thread waiting in waitForNotify; onInitFinish, onPauseHandled and destroy
     * call it.
     */
    private void notifyLock() {
        synchronized (this) {
            notify();
            LogUtils.debug(TAG, "lifecycle-lockNotify");
        }
    }

    /**
     * Asks the listener for a redraw with onReadyChanged(false); notifyRenderForce below passes
     * its argument instead, and every caller here passes true.
     */
    private void notifyRender() {
        if (listener != null) {
            LogUtils.debug(TAG, "lifecycle-notifyRender");
            listener.onReadyChanged(false);
        }
    }

    private void notifyRenderForce(boolean needsRender) {
        if (listener != null) {
            LogUtils.debug(TAG, "lifecycle-notifyRender-force");
            listener.onReadyChanged(needsRender);
        }
    }

    private void postToRender(Runnable runnable) {
        if (renderHandler != null) {
            renderHandler.post(runnable);
        }
    }

    private void clearFlags() {
        if (flagManager != null) {
            flagManager.clearAll();
        }
    }

    /**
     * autoPlay false sets stopNoRestart so onStop will not loop back into play; true clears it so
     * looping may restart playback.
     */
    private void stopInternal(boolean autoPlay) {
        // status is checked here and again inside the runnable because another queued stop may
        // complete between posting and running.
        if (status == 300) {
            LogUtils.debug(TAG, "current is stopped!");
            return;
        }

        if (!autoPlay) {
            flagManager.setFlag("stopNoRestart");
        } else {
            flagManager.resetFlag("stopNoRestart");
        }

        postToRender(new Runnable() {
            @Override
            public void run() {
                if (status == 300) {
                    LogUtils.debug(TAG, "current is stopped!");
                    return;
                }

                LogUtils.debug(TAG, "lifecycle-operation-stop: " + ControllerImpl.this.hashCode());
                if (engineManager != null) {
                    engineManager.stop();
                }
                // status 300 is set here directly as well as in onStop, so a second queued stop
                // returns early.
                status = 300;
                notifyRender();
            }
        });
    }

    private void seekEngine(long time) {
        if (engineManager != null) {
            engineManager.updateDecodeTime(time);
        }
    }

    /**
     * Callers must ensure engineManager is non-null: resize checks it before calling, and
     * getRenderer returns early when it is null.
     */
    private void updateSurfaceSize() {
        if (engineManager.hasEngine()) {
            engineManager.setSurfaceSize(surfaceSize.x, surfaceSize.y);
        }
    }

    @Override
    public void onPause() {
        // Remembers the pre-pause status so onActiveResume can restart playback only if it was
        // playing (100).
        lastStatus = status;
        LogUtils.debug(TAG, "lifecycle-onActivePause\uff0cstatus: " + status);
        if (renderHandler != null) {
            renderHandler.pause();
        }
        if (engineManager != null) {
            engineManager.pause();
            notifyRender();
        }
        // Only a playing controller moves to paused; a stopped or already paused status is left
        // alone.
        if (status == 100) {
            setStatus(200);
        }
    }

    @Override
    public void onActiveResume() {
        LogUtils.debug(TAG, "lifecycle-onActiveResume\uff0cstatusBeforeReOnResume: "
                + lastStatus + ", status: " + status);
        if (renderHandler != null) {
            renderHandler.resume();
        }
        notifyRender();
        // Example: playing when paused gives lastStatus 100; if status is now 200 resume is
        // called, if 300 play restarts from the stop, and any other status does nothing.
        if (lastStatus == 100) {
            if (status == 200) {
                resume();
            } else if (status == 300) {
                play();
            }
        }
        lastStatus = -100;
    }

    @Override
    public void configure(SlideEventListener listener) {
        this.listener = listener;
    }

    protected void initRenderer(boolean pauseRenderOnWait) {
        // true gives an EventQueueImpl and false a NonGlPlaybackHost, per
        // SPControllerFactory.createRenderer.
        renderHandler = SPControllerFactory.createRenderer(pauseRenderOnWait);
    }

    /**
     * Every status change is reported to the listener through onPageChanged with the raw status
     * code.
     */
    public void setStatus(int status) {
        this.status = status;
        if (listener != null) {
            listener.onPageChanged(status);
        }
    }

    @Override
    public void onError(int error, String msg) {
        LogUtils.debug(TAG, "errorCode: " + error);
        if (listener != null) {
            listener.onError(error, msg);
        }
    }

    @Override
    public void setSeeking(boolean isSeek) {
        // Ignored before setSource, so neither the hold nor the release branch runs then.
        if (engineManager == null) {
            return;
        }
        synchronized (lock) {
            if (isSeek) {
                LogUtils.error(TAG, "hold seek");
                // seekIgnore makes getRenderer skip the next onFrameUpdate once and then clear the
                // flag.
                flagManager.setFlag("seekIgnore");
                seeking = true;
                engineManager.setSeeking(true);
                seekStatus = status;
                // Playback is paused for the seek and resumed in the release branch when
                // seekStatus recorded 100.
                if (status == 100) {
                    engineManager.pause();
                    setStatus(200);
                }
            } else {
                long time = System.currentTimeMillis();
                engineManager.setSeeking(false);
                LogUtils.error(TAG, "release hold seek cost time : " + (System.currentTimeMillis() - time));
                if (seekStatus == 100) {
                    resume();
                }
                // Reset so that a release without a matching hold does not resume.
                seekStatus = -100;
                seeking = false;
                LogUtils.error(TAG, "hold seek finish");
            }
        }
    }

    @Override
    public void onResume() {
        LogUtils.debug(TAG, "lifecycle-onResume: " + hashCode());
        setStatus(100);
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void runOnGlThread(final Runnable runnable, boolean waitForExecute) {
        // Dropped without running when no listener is configured or the runnable is null.
        if (listener != null && runnable != null) {
            LogUtils.verbose(TAG, "onManagerQueueEvent");
            listener.runOnRender(runnable, waitForExecute);
        }
    }

    @Override
    public void destroy() {
        LogUtils.debug(TAG, "lifecycle-operation-destroy: " + hashCode());
        // notifyLock wakes a play or resume runnable waiting for init, so the host thread is not
        // held after destroy.
        super.destroy();
        notifyLock();
        if (renderHandler != null) {
            renderHandler.prepare();
            renderHandler = null;
        }
        // Detaches the config observer so later config changes no longer reach the engine manager.
        configManager.deleteObservers();
        if (engineManager != null) {
            engineManager.destroy();
            engineManager = null;
        }
        // status -100 stops frame uploads in renderFrame, and initFinished false makes needsRender
        // return false.
        setStatus(-100);
        clearFlags();
        slideInfo = null;
        initFinished = false;
    }

    @Override
    public void onPauseHandled() {
        notifyLock();
        setStatus(200);
        LogUtils.debug(TAG, "lifecycle-onPause-onManagerPause: " + hashCode());
        if (listener != null) {
            listener.onReleased();
        }
    }

    @Override
    public int addResource(ResCropParam param) {
        // Returns -1 when inactive, for a null param or before setSource; otherwise the id from
        // EngineManager.addLayer.
        if (!isActive()) {
            LogUtils.error(TAG, "registerLayer|||controller is inValid!");
            return -1;
        }

        if (param == null) {
            return -1;
        }

        int id = -1;
        if (engineManager != null) {
            id = engineManager.addLayer(param);
        }
        return id;
    }

    @Override
    public void onPlay() {
        LogUtils.debug(TAG, "lifecycle-onPlay: " + hashCode());
        setStatus(100);
        if (listener != null) {
            listener.onCompleted();
        }
    }

    @Override
    public void onInitFinish() {
        LogUtils.debug(TAG, "lifecycle-onInitFinish: " + hashCode()
                + " autoPlay: " + configManager.isAutoPlay());

        // initFinished is set before notifyLock because the woken play or resume runnable does not
        // recheck it after waking.
        initFinished = true;
        setStatus(10);
        notifyLock();
        if (listener != null) {
            listener.onPaused();
            // With autoPlay, play is queued through the listener's runOnRender without waiting for
            // it to run.
            if (configManager.isAutoPlay()) {
                listener.runOnRender(new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                }, false);
            }
        }
    }

    @Deprecated
    @Override
    public void setSpeed(float speed) {
        // ignored
    }

    @Override
    public void seekTo(float timeMs) {
        if (engineManager == null) {
            return;
        }
        // Seeks only between setSeeking(true) and setSeeking(false); calls outside that window are
        // dropped.
        if (!seeking) {
            return;
        }

        engineManager.seekTo(timeMs);
        // When no decode engine covers the target time a redraw is still requested.
        if (!engineManager.hasDecodeEngineAt(timeMs)) {
            LogUtils.warn(TAG, "no decodeEngine");
            notifyRender();
        }
    }

    @Override
    public void onSeek(int targetTimeMs) {
        LogUtils.debug(TAG, "lifecycle-onSeek: " + targetTimeMs
                + " ,mIsSeeking: " + seeking + ", :" + hashCode());
        // Negative targets are ignored entirely, with no seek, redraw or progress callback.
        if (targetTimeMs < 0) {
            return;
        }

        if (engineManager != null && engineManager.hasEngine()) {
            if (engineManager != null) {
                engineManager.getEngine().seekTo(targetTimeMs);
            }
        }

        notifyRenderForce(true);
        if (listener != null) {
            listener.onProgress(targetTimeMs);
        }
    }

    @Override
    public void pause() {
        postToRender(new Runnable() {
            @Override
            public void run() {
                // pause never sets status itself; status moves to 200 only through setStatus calls
                // such as onPauseHandled.
                if (status == 200) {
                    LogUtils.debug(TAG, "current is paused!");
                    return;
                }

                LogUtils.debug(TAG, "lifecycle-operation-pause: " + ControllerImpl.this.hashCode());
                if (engineManager != null) {
                    engineManager.pause();
                }
                notifyRender();
            }
        });
    }

    @Override
    public void play() {
        postToRender(new Runnable() {
            @Override
            public void run() {
                // Before init finishes this runnable blocks the render host thread in
                // waitForNotify until onInitFinish or destroy notifies. If engineManager is
                // null, no engine is played.
                if (status == 100) {
                    LogUtils.debug(TAG, "lifecycle--current is playing!");
                    return;
                }
                // Checked again under the monitor: if onInitFinish ran between the two checks its
                // notify would already be gone, and waiting then would block forever.
                if (!initFinished) {
                    notifyRenderForce(true);
                    synchronized (ControllerImpl.this) {
                        if (!initFinished) {
                            waitForNotify(-1);
                        }
                    }
                }
                LogUtils.debug(TAG, "lifecycle-operation-play: " + ControllerImpl.this.hashCode());
                // Read into a local because destroy may set the field to null while this runnable
                // was waiting.
                EngineManager engine = engineManager;
                if (engine != null) {
                    engine.play();
                }
                notifyRenderForce(true);
            }
        });

        // release runs right after posting, on the caller's thread, not inside the runnable.
        if (renderHandler != null) {
            renderHandler.release();
        }
    }

    @Override
    public void stop() {
        stopInternal(false);
    }

    @Override
    public void resume() {
        // Fast path on the caller's thread; the runnable checks again because status may change
        // before it runs.
        if (status == 100) {
            LogUtils.debug(TAG, "current is resume playing!");
            return;
        }

        postToRender(new Runnable() {
            @Override
            public void run() {
                if (status == 100) {
                    LogUtils.debug(TAG, "current is resume playing!");
                    return;
                }
                if (!initFinished) {
                    notifyRenderForce(true);
                    synchronized (ControllerImpl.this) {
                        if (!initFinished) {
                            waitForNotify(-1);
                        }
                    }
                }
                LogUtils.debug(TAG, "lifecycle-operation-resume: " + ControllerImpl.this.hashCode());
                if (engineManager != null) {
                    engineManager.resume();
                }
                notifyRenderForce(true);
            }
        });
    }

    @Override
    public void setSource(String path, String data, boolean isFromAssets) {
        if (!isActive()) {
            LogUtils.error(TAG, "loadResStr|||controller is inValid!");
            return;
        }

        LogUtils.verbose(TAG, "res json string: " + data);
        // An empty data string is only logged; loading continues with it.
        if (TextUtils.isEmpty(data)) {
            LogUtils.error(TAG, "res json is null!");
        }

        // SlideInfo's width and height become the target resolution before the engine manager is
        // created.
        slideInfo = new SlideInfo(path, data);
        // update target resolution
        configManager.setTargetResolution(new Point(slideInfo.getWidth(), slideInfo.getHeight()));

        // Each setSource replaces the previous engine manager and its layers.
        initDecodeEngine();
        engineManager.setupLayers(slideInfo, isFromAssets);
        if (listener != null) {
            listener.onResumed();
        }
        notifyRenderForce(true);
    }

    @Override
    public void replaceRes(SPResParam param) {
        if (!isActive()) {
            return;
        }
        if (param == null) {
            return;
        }

        // Resource type 0 is returned from without any handling.
        if (param.getResType() == 0) {
            return;
        }

        if (engineManager != null) {
            engineManager.handleResource(param);
        }
    }

    @Override
    public void setLayerEnabled(int layerId, boolean isEnable) {
        if (!isActive()) {
            return;
        }

        if (engineManager == null) {
            return;
        }

        ComposeEngine engine = engineManager.getEngine();
        if (engine != null) {
            engine.setLayerVisible(layerId, isEnable);
        }
    }

    @Override
    public void onRequestRender() {
        notifyRender();
    }

    @Override
    public void render() {
        // Calls drawToScreen on the compose engine; does nothing before setSource or when no
        // engine exists.
        if (engineManager != null && engineManager.hasEngine()) {
            engineManager.getEngine().drawToScreen();
        }
    }

    @Override
    public void onStop() {
        LogUtils.debug(TAG, "lifecycle-onStop: " + hashCode());
        setStatus(300);
        if (listener != null) {
            listener.onRendered();
        }

        // Replays only when looping is configured and stopNoRestart is not set, so stop() never
        // loops while an end-of-slide stop with looping does; clearing all flags afterwards,
        // playFinish included, lets the end trigger again.
        if (configManager.isLoop() && !flagManager.isFlagSet("stopNoRestart")) {
            LogUtils.debug(TAG, "=============lifecycle-loop==================");
            play();
        }
        clearFlags();
    }

    @Override
    public void resize(int width, int height) {
        // Example: resize(1080, 1920) before setSource stores the size and sets surfaceChanged;
        // the first getRenderer with an engine then applies it and clears the flag.
        surfaceSize.set(width, height);
        if (engineManager != null && engineManager.isInitialized()) {
            updateSurfaceSize();
        } else {
            flagManager.setFlag("surfaceChanged");
        }
    }

    @Override
    public void releaseGl() {
        LogUtils.debugValue(TAG, "lifecycle-glUnInit: ", hashCode());
        // Only the first call after GL setup acts; it calls listener.onStarted and lets initGl's
        // one-time step run again.
        if (!glInitialized) {
            return;
        }
        glInitialized = false;

        if (listener != null) {
            listener.onStarted();
        }

        if (engineManager != null) {
            engineManager.glUnInit();
        }
    }

    @Override
    public TextureParams getRenderer() {
        if (engineManager == null) {
            return null;
        }

        // apply a surface size that arrived before the engine was ready
        if (flagManager.isFlagSet("surfaceChanged") && engineManager.hasEngine()) {
            updateSurfaceSize();
            flagManager.resetFlag("surfaceChanged");
        }
        initGl();

        if (status == 200) {
            LogUtils.debug(TAG, "play is paused");
        }
        if (status == 300) {
            LogUtils.debug(TAG, "play is stopped");
        }

        if (seeking) {
            LogUtils.info(TAG, "current is seeking, status: " + status);
        }

        // A null frame time, from a missing compose engine, or a negative time renders nothing
        // this frame.
        FrameTime ft = fetchFrameTime();
        if (ft == null) {
            return null;
        }

        LogUtils.debug(TAG, "gl current playTimePosMs: " + ft.toString() + ", isSeeking: " + seeking);

        long timeMs = ft.timeMs;

        if (timeMs < 0) {
            return null;
        }

        // lifeTime stays 0, so the decode time passed to seekEngine equals the frame time.
        long lifeTime = 0;
        // Example: with a lifetime of 5000 ms and timeMs 5016, the first such frame sets
        // playFinish, posts a stop that restarts only when looping, and returns a rendered frame
        // with no decode-time update or listener calls; later frames past the end skip this
        // branch.
        if (slideInfo != null && timeMs > slideInfo.getLifetime()) {
            // stop only once when the end is reached
            if (!flagManager.isFlagSet("playFinish")) {
                LogUtils.debug(TAG, "play to end, stop");
                flagManager.setFlag("playFinish");
                stopInternal(configManager.isLoop());
                return renderFrame();
            }
        }

        // Decoders follow the compose clock only while not stopped and not seeking; during a seek,
        // seekTo moves them instead.
        if (status != 300 && !seeking) {
            seekEngine(timeMs + lifeTime);
        }

        if (initFinished && glInitialized) {
            engineManager.updateCustomEngines(ft);
        }

        if (listener != null && initFinished && glInitialized) {
            listener.onFrameSeek(ft);
        }

        TextureParams params = renderFrame();

        if (listener != null
                && initFinished
                && !seeking
                && status != 200) {

            // Past the end the reported frame is clamped: index becomes the frame count, progress
            // 1.0 and time the lifetime, so listeners see exactly the final position.
            if (slideInfo != null) {
                if (ft.timeMs > slideInfo.getLifetime()
                        || flagManager.isFlagSet("playFinish")) {
                    ft.index = slideInfo.getFrameCount();
                    ft.progress = 1.0f;
                    ft.timeMs = slideInfo.getLifetime(); // end time
                }

                // One frame update after setSeeking(true) is dropped and the flag cleared, so only
                // that one is skipped.
                if (!flagManager.isFlagSet("seekIgnore")) {
                    listener.onFrameUpdate(ft);
                } else {
                    flagManager.resetFlag("seekIgnore");
                }
            }
        }
        LogUtils.debug(TAG, "render finish");
        return params;
    }

    @Override
    public boolean needsRender() {
        // True only from onInitFinish until destroy.
        return initFinished;
    }

    @Override
    public SlideInfo getPlaybackInfo() {
        return slideInfo;
    }

    @Override
    public SPConfigManager getConfigManager() {
        return configManager;
    }
}
