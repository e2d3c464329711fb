/*
 * Abstract base for video decoders, holding the source, play state, pts bookkeeping and the
 * callbacks that backends and wrappers share. The constructor creates one VideoPtsManager and a
 * DecodeStrategy built from it, each also reachable under a second field name. start, pause,
 * resume and stop set state to 1, 2, 1 and 3 and then call the matching on* hook, empty here.
 * Subclasses report through dispatchCallback and its aliases, where only states 1 and 7 reach the
 * DecodeCallback, and through dispatchError, which reaches the clipProcessor slot and the decode
 * callback.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.callback.LifecycleCallback;
import com.cydelor.codecsdk.base.consumer.FrameConsumer;
import com.cydelor.codecsdk.base.event.AbstractSource;
import com.cydelor.codecsdk.base.event.CodecEventListener;
import com.cydelor.codecsdk.base.event.CodecEventSource;
import com.cydelor.codecsdk.base.gl.GlExecutor;
import com.cydelor.codecsdk.base.listener.OnFrameAvailableListener;
import com.cydelor.codecsdk.base.monitor.DecodeMonitor;
import com.cydelor.codecsdk.base.observer.CodecObserver;
import com.cydelor.codecsdk.base.render.RenderHandler;
import com.cydelor.codecsdk.base.strategy.DecodeStrategy;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.base.strategy.VideoPtsManager;
import com.cydelor.codecsdk.base.task.TaskRunner;
import com.cydelor.codecsdk.base.thread.MessageHandlerThread;
import com.cydelor.codecsdk.base.thread.MessageThread;
import com.cydelor.common.utils.LogUtils;

public abstract class VideoDecoder extends AbstractSource implements FrameConsumer, CodecObserver, CodecEventSource {

    private static final String TAG = "IVideoDecoder";

    protected final VideoPtsManager ptsManager;
    /**
     * Created from ptsManager in the constructor; both are final and set once.
     */
    protected final DecodeStrategy strategy;

    protected Context context;
    protected DecodeCallback listener;
    /**
     * dispatchError reports through this slot, not errorListener; setErrorListener fills both.
     */
    protected ErrorListener clipProcessor;
    protected GlExecutor glExecutor;
    protected MessageHandlerThread handler;
    /**
     * Main-looper handler that postError and dispatchSeekFinish post to.
     */
    protected Handler mainHandler;

    protected VideoInfo videoInfo = new VideoInfo();
    protected Uri uri;
    protected volatile long position;
    protected volatile boolean eos;
    protected volatile boolean prepared;
    protected volatile boolean cancelled;
    protected boolean muted = false;
    protected int frameCount;
    protected int rotation = 0;
    protected final byte[] lock = new byte[0];

    protected ProgressListener taskManager;

    protected volatile boolean busy = false;
    protected volatile boolean decoding = false;
    /**
     * 0 until start; then 1 while running or resumed, 2 when paused and 3 when stopped, as set by
     * the control methods below.
     */
    protected volatile int state = 0;

    /**
     * When true, seek goes straight to decodeFrame; setAudioVideoSync and setAutoPts both write
     * it.
     */
    protected boolean syncMode = true;
    protected boolean waitMode = false;
    protected float speed = 1.0f;

    /**
     * Default 10; setQueueSize keeps it within 1 to 50.
     */
    protected int queueSize = 10;

    // The names the backends and wrappers use. ptsInfoHolder and timeline are the ptsManager,
    // decodeStrategy the strategy; listener and decodeCallback are one callback.
    protected final VideoPtsManager ptsInfoHolder;
    protected final DecodeStrategy decodeStrategy;
    protected DecodeCallback decodeCallback;
    protected ErrorListener errorListener;
    protected FrameListener frameListener;
    protected RenderHandler renderHandler;
    protected TaskRunner taskRunner;
    protected Object outputTarget;
    protected Object glContext;
    protected CodecEventListener codecEventListener;
    protected DecodeMonitor decodeThread;
    protected MessageThread handlerThread;
    protected MessageThread eventHandler;
    protected Uri dataSource;
    protected int codecType;
    protected int decodeType;
    protected int mediaType;
    /**
     * Returned by getStatus and set back to 0 by resetState.
     */
    protected volatile int status = 0;
    protected int delay;
    protected boolean repeat;
    protected int repeatCount;
    protected boolean loop;
    protected int decodePolicy;
    protected int startPolicy;
    protected int startFrame;
    protected int playMode;
    protected boolean useNewApi;
    protected int holdMode;
    protected int cacheMode;
    protected int seekMode;
    protected boolean syncDecode = true;
    /**
     * One of the three flags isReady checks; resetState clears it.
     */
    protected volatile boolean valid;
    protected volatile boolean started;
    protected volatile boolean configured;
    protected volatile boolean initialized;
    /**
     * Also checked by isReady; resetState leaves it set.
     */
    protected volatile boolean decoderReady;
    protected volatile boolean running;
    protected volatile boolean idle = true;
    protected volatile boolean seeking;
    protected volatile boolean eventFinished = true;
    protected volatile int pendingCount;
    protected volatile long seekTarget;
    protected final Object seekLock = new Object();

    public VideoDecoder(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.ptsManager = new VideoPtsManager();
        // ptsManager must exist before the strategy is created from it; the alias fields are
        // copied afterwards so they hold the same two instances.
        this.strategy = DecodeStrategy.create(ptsManager);
        this.ptsInfoHolder = ptsManager;
        this.decodeStrategy = strategy;
    }

    public boolean isLooping() {
        return false;
    }

    public boolean isEos() {
        return eos;
    }

    public boolean isDecoding() {
        return decoding;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isSeekable() {
        return false;
    }

    public void setDataSource(Uri uri) {
        initDecoder(uri);
    }

    public void initDecoder(Uri uri) {
    }

    /**
     * Sets the source and opens it; the decode callback hears state 1 once it is ready.
     */
    public void load(Uri uri) {
        // Both source fields are set before setDataSource so initDecoder and onPrepared can read
        // them.
        this.uri = uri;
        this.dataSource = uri;
        setDataSource(uri);
    }

    public void prepare() {
    }

    public void start() {
        // running is set before onStart so the hook already sees it.
        running = true;
        state = 1;
        onStart();
    }

    public void pause() {
        state = 2;
        onPause();
    }

    public void resume() {
        state = 1;
        onResume();
    }

    public void stop() {
        state = 3;
        onStop();
    }

    public void reset() {
        // Only the strategy's target pts is touched; state, flags and callbacks keep their values.
        strategy.setTargetPts(-1);
    }

    public void release() {
        // onDestroy runs through destroy before running is cleared, so the hook still sees running
        // as true.
        destroy();
        running = false;
    }

    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {
    }

    public boolean canPause() {
        // Only a running or resumed decoder (state 1) can pause, while canStop is true in states
        // 0, 1 and 2.
        return state == 1;
    }

    public boolean canSeek() {
        return isReady();
    }

    public boolean canStop() {
        return state != 3;
    }

    public boolean isAvailable() {
        return isReady();
    }

    public boolean isReady() {
        // Any one flag suffices: a backend that sets only decoderReady still counts as ready, and
        // canSeek and isAvailable follow this result.
        return prepared || valid || decoderReady;
    }

    public boolean isDecoderReady() {
        return decoderReady;
    }

    public boolean isPaused() {
        return state == 2;
    }

    public boolean isStopped() {
        return state == 3;
    }

    public boolean isFinished() {
        return isEndOfStream();
    }

    public boolean isEndOfStream() {
        return eos;
    }

    public int getStatus() {
        return status;
    }

    public int getDecodeType() {
        return decodeType;
    }

    public void setDecodeType(int decodeType) {
        this.decodeType = decodeType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Called once the source is open and its video info known.
     */
    protected void onPrepared() {
        // prepared is set before onDataSourceSet runs, so the hook already sees isReady return
        // true; it receives the URI that load stored.
        prepared = true;
        onDataSourceSet(dataSource);
    }

    public void onDataSourceSet(Uri uri) {
    }

    public void onSyncModeChanged(boolean sync) {
        this.syncMode = sync;
    }

    public void onFrameUpdate() {
    }

    public void holdSeek(boolean hold) {
    }

    protected void resumeAt(long time) {
        seekTo(time);
    }

    protected void postError(String tag, int errorCode, int position) {
        // The error code is passed as the state to dispatchCallback, so on the main thread it
        // reaches the callback only when it equals 1 or 7; position is widened to long.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchCallback(tag, errorCode, position);
            }
        });
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * In sync mode the frame at position is decoded before this returns; otherwise the seek is
     * queued.
     */
    public void seek(long position) {
        if (syncMode) {
            decodeFrame(position);
        } else {
            seekTo(position);
        }
    }

    public void seekTo(long time) {
        seek(time);
    }

    public void seekAsync(long time) {
        seekTo(time);
    }

    public void seekToPrecisely(long time) {
        // seekToPrecisely always decodes directly, whatever syncMode holds.
        decodeFrame(time);
    }

    public void setQueueSize(int queueSize) {
        // For example 0 becomes 1, 30 stays 30 and 80 becomes 50.
        this.queueSize = Math.min(Math.max(1, queueSize), 50);
    }

    public void setDecodeCount(int count) {

    }

    public void setListener(DecodeCallback listener) {
        this.listener = listener;
    }

    public void setClipProcessor(ErrorListener processor) {
        this.clipProcessor = processor;
    }

    public void setTaskManager(ProgressListener taskManager) {
        this.taskManager = taskManager;
    }

    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        // setPtsInfo and setVideoPtsInfo both hand the info to ptsManager, and getPtsInfo reads it
        // back from there.
        this.ptsManager.setPtsInfo(ptsInfo);
    }

    public void setGlExecutor(GlExecutor glExecutor) {
        this.glExecutor = glExecutor;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        // Both fields receive the same callback; dispatchCallback and dispatchError read listener.
        this.decodeCallback = callback;
        setListener(callback);
    }

    public void setErrorListener(ErrorListener errorListener) {
        // clipProcessor gets the same listener, and that is the slot dispatchError reads.
        this.errorListener = errorListener;
        setClipProcessor(errorListener);
    }

    @Override
    public void setCodecEventListener(CodecEventListener listener) {
        this.codecEventListener = listener;
    }

    public void setVideoPtsInfo(VideoPtsInfo ptsInfo) {
        setPtsInfo(ptsInfo);
    }

    public void setRenderHandler(RenderHandler renderHandler) {
        this.renderHandler = renderHandler;
    }

    public void setTaskRunner(TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }

    public void setOutputTarget(Object outputTarget) {
        this.outputTarget = outputTarget;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDecodePolicy(int decodePolicy) {
        this.decodePolicy = decodePolicy;
    }

    public void setStartPolicy(int startPolicy) {
        this.startPolicy = startPolicy;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public void setUseNewApi(boolean useNewApi) {
        this.useNewApi = useNewApi;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setAudioVideoSync(boolean sync) {
        // Goes through onSyncModeChanged so a subclass override sees the change; setAutoPts writes
        // the same field directly and bypasses that hook.
        onSyncModeChanged(sync);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setStrategyLevel(int level) {
        this.strategy.setLevel(level);
    }

    public void setKeepRatio(boolean keepRatio) {
        this.waitMode = keepRatio;
    }

    public void setAutoPts(boolean autoPts) {
        this.syncMode = autoPts;
    }

    public void setBlocking(boolean blocking) {

    }

    public void decodeFrame(long position) {
        // decodeFrame, seekToPrecisely and seek in sync mode all end in decodeVideo, which is
        // empty in this class.
        decodeVideo(position);
    }

    public void decodeVideo(long position) {
    }

    public int getFrameCount() {
        return frameCount;
    }

    public VideoFrame getCurrentFrame() {
        return getOutputFrame();
    }

    public VideoFrame getOutputFrame() {
        // null unless a subclass overrides it; getCurrentFrame returns the same value.
        return null;
    }

    protected long getFrameTimestamp() {
        return -100L;
    }

    /**
     * Returns -100 from getFrameTimestamp unless a subclass overrides either method.
     */
    protected long getCurrentPts() {
        return getFrameTimestamp();
    }

    protected long getCurrentPosition() {
        return 0;
    }

    public VideoPtsInfo getPtsInfo() {
        return ptsManager.getPtsInfo();
    }

    public int getState() {
        return state;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    protected void dispatchCallback(String tag, int state, long timestamp) {
        // Only state 1, which logs and calls onInit, and state 7, which calls onTimestamp, reach
        // the callback; any other state is dropped, and nothing happens without a listener.
        // notifyEvent, notifyEnd, updateStatus and notifyStrategyEvent all end here, so a state
        // passed to notifyEnd other than 1 or 7 is dropped too.
        if (listener != null) {
            switch (state) {
                case 1:
                    LogUtils.i(tag,
                            "lifecycle-onDecodeInitFinish, self: " + hashCode());
                    listener.onInit(this);
                    break;
                case 7:
                    listener.onTimestamp(this, timestamp);
                    break;
                default:
                    break;
            }
        }
    }

    protected void notifyEvent(String tag, int state, long timestamp) {
        dispatchCallback(tag, state, timestamp);
    }

    protected void notifyEnd(String tag, int state, long timestamp) {
        dispatchCallback(tag, state, timestamp);
    }

    protected void updateStatus(String tag, int state, long timestamp) {
        dispatchCallback(tag, state, timestamp);
    }

    protected void notifyStrategyEvent(String tag, int state, long timestamp) {
        dispatchCallback(tag, state, timestamp);
    }

    protected void postStatus(String tag, int state, int position) {
        // Runs through postError, so the callback fires later on the main thread and only for
        // states 1 and 7.
        postError(tag, state, position);
    }

    protected void reportError(int errorCode, String error) {
        dispatchError(errorCode, error);
    }

    protected void notifyError(int errorCode, String error) {
        dispatchError(errorCode, error);
    }

    protected void releaseResources() {
    }

    protected void releaseCallbacks() {
        // Five callback slots are cleared; taskManager, codecEventListener, renderHandler and
        // glExecutor keep their values.
        listener = null;
        decodeCallback = null;
        errorListener = null;
        clipProcessor = null;
        frameListener = null;
    }

    protected void releaseBase() {
        // Resources are released while the callbacks are still set.
        releaseResources();
        releaseCallbacks();
    }

    protected void resetState() {
        // decoderReady is not cleared here, so isReady can still return true after a reset.
        valid = false;
        started = false;
        prepared = false;
        eos = false;
        status = 0;
    }

    protected void dispatchError(int errorCode, String error) {
        // clipProcessor hears the error before the decode callback.
        if (clipProcessor != null) {
            clipProcessor.onError(this, errorCode, error);
        }
        // error code 201 is not forwarded to the decode callback
        if (listener != null && errorCode != 201) {
            Log.i(TAG, "onDecodeError handleErrorCallback: " + error + " " + listener);
            listener.onError(this, errorCode, error);
        }
    }

    protected void dispatchSeekFinish(final long position) {
        // listener is checked now but read again when the posted task runs on the main thread;
        // this method returns before onSeekFinish is called.
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSeekFinish(VideoDecoder.this, position);
                }
            });
        }
    }

    /**
     * A frame listener typed to VideoDecoder, stored by setTaskManager.
     */
    public interface ProgressListener extends com.cydelor.codecsdk.base.listener.FrameListener<VideoDecoder> {
    }

    /**
     * One callback under the names its users implement: state 1 (ready) reaches onInit,
     * onPrepared and onDecodeFinish; state 7 (a timestamp) reaches onTimestamp,
     * onDecodeTimeUpdate, onPositionUpdate, onDecodeProgress and onProgressUpdate; errors reach
     * onError and onDecodeError.
     */
    public interface DecodeCallback extends LifecycleCallback<VideoDecoder> {
        @Override
        default void onInit(VideoDecoder decoder) {
            onPrepared(decoder);
            onDecodeFinish(decoder);
        }

        @Override
        default void onTimestamp(VideoDecoder decoder, long timestamp) {
            onDecodeTimeUpdate(decoder, timestamp);
            onPositionUpdate(decoder, timestamp);
            // timestamp is a long widened to float for these two calls, so past 16,777,216 ms
            // (2^24) not every millisecond can be represented.
            onDecodeProgress(decoder, timestamp);
            onProgressUpdate(decoder, timestamp);
        }

        @Override
        default void onError(VideoDecoder decoder, int errorCode, String errorMsg) {
            onDecodeError(decoder, errorCode, errorMsg);
        }

        default void onSeekFinish(VideoDecoder decoder, long time) {
        }

        default void onPrepared(VideoDecoder decoder) {
        }

        default void onDecodeFinish(VideoDecoder decoder) {
        }

        default void onDecodeTimeUpdate(VideoDecoder decoder, long timestamp) {
        }

        default void onPositionUpdate(VideoDecoder decoder, long timestamp) {
        }

        default void onDecodeProgress(VideoDecoder decoder, float progress) {
        }

        default void onProgressUpdate(VideoDecoder decoder, float progress) {
        }

        default void onDecodeError(VideoDecoder decoder, int errorCode, String errorMsg) {
        }

        default void onFrameDecoded(VideoDecoder decoder, VideoFrame frame) {
        }

        default void onFrame(VideoDecoder decoder) {
        }

        default void onProgress(VideoDecoder decoder, float progress) {
        }
    }

    public interface ErrorListener extends com.cydelor.codecsdk.base.codec.ErrorListener<VideoDecoder> {
    }

    public interface FrameListener extends OnFrameAvailableListener {
    }

}
