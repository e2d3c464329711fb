/*
 * Wraps one codec-library VideoDecoder for a slide player source and turns both caller commands
 * and decoder callbacks into DecodeListener events. play, pause, resume, stop and destroy store a
 * numeric code in the inherited state field and pass it to notifyState, which maps each code to
 * one listener method. Decoder callbacks for prepare, progress and position take the same route,
 * while decode errors go to the separate ResultCallback. Nearly every operation returns early
 * unless the decoder exists and reports itself available. The TaskRunner given to setTaskRunner is
 * shared with the decoder and receives the frame updates and the reset that follows prepare.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.factory.CodecFactory;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.base.task.TaskRunner;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.callback.ResultCallback;
import com.cydelor.slideplayersdk.file.CodecUtil;

/**
 * description: Describe engine decoding classes
 */
class DecodeEngine extends BaseAudioEngine implements VideoDecoder.DecodeCallback {

    private VideoDecoder decoder;
    private DecodeListener listener;
    private ResultCallback<DecodeEngine> errorCallback;
    private TaskRunner taskRunner;
    /**
     * Starts as an empty VideoInfo so getDuration has something to read before any source is
     * loaded; setDataSource replaces it with the decoder's info.
     */
    private VideoInfo mediaInfo = new VideoInfo();
    /**
     * Timing info saved from a decoder just before it is released, and handed to the next decoder
     * that initDecoder builds.
     */
    private VideoPtsInfo ptsInfo;

    // Whether the source is a user video; selects which decoder callback reports progress
    boolean isUserVideo = false;

    public interface DecodeListener {

        void onDecodeInit(final DecodeEngine engine);

        void onDecodePlay(final DecodeEngine engine);

        void onDecodeProgress(final DecodeEngine engine, final float progress);

        void onDecodeStop(final DecodeEngine engine);

        void onDecodeDestroy(final DecodeEngine engine);

        void onDecodePause(final DecodeEngine engine);

        void onDecodeResume(final DecodeEngine engine);
    }

    public DecodeEngine(Context context) {
		this(context, false);
    }

    public DecodeEngine(Context context, boolean userVideo) {
        super(context);
        mode = 4;
        isUserVideo = userVideo;

        // Called only after isUserVideo is set, because the decoder type chosen in initDecoder
        // depends on it.
        initDecoder();
    }

    /**
     * Drops the runnable silently when no task runner has been set, so frame updates and the
     * post-prepare reset are skipped in that case.
     */
    public void postTask(Runnable runnable) {
        if (taskRunner != null && runnable != null) {
            taskRunner.post(runnable);
        }
    }

    /**
     * Besides saving the timing info, this also releases the current decoder.
     */
    public void refreshPtsInfoNow() {
        refreshPtsInfo();
    }

    private void refreshPtsInfo() {
        if (!isDecoderReady()) {
            return;
        }
        // The info is read before release so it can be carried into the next decoder created by
        // initDecoder.
        ptsInfo = decoder.getPtsInfo();
        decoder.release();
    }

    public void setDecodeListener(DecodeListener listener) {
        this.listener = listener;
    }

    public void setErrorCallback(ResultCallback<DecodeEngine> errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setTaskRunner(TaskRunner runner) {
        this.taskRunner = runner;
        // Relies on the decoder created in the constructor, so it can be called any time after
        // construction.
        decoder.setTaskRunner(runner);
    }

    @Override
    public void setSeeking(boolean seeking) {
        if (!isDecoderReady()) {
            return;
        }
        // Mutes output while a seek is in progress and unmutes when seeking is set back to false.
        decoder.setMuted(seeking);
    }

    @Override
    public void seekTo(float timeMs) {
        // The time is truncated to a whole number before reaching the decoder, so 0.75 becomes 0.
        decoder.seekTo((long) timeMs);
    }

	@Override
	public void setLogLevel(int logLevel) {
		decoder.setRepeatCount(logLevel);
	}

    public boolean canSeek() {
        return decoder.canSeek();
    }

    public boolean canPause() {
        return decoder.canPause();
    }

    public boolean canStop() {
        return decoder.canStop();
    }

    public void seekPrecisely(float timeUs) {
        if (!isDecoderReady()) {
            return;
        }
        // The cast drops the fractional part, e.g. 1500.9 becomes 1500.
        decoder.seekToPrecisely((long) timeUs);
    }

    public VideoFrame getCurrentFrame() {
        if (!isDecoderReady()) {
            return null;
        }
        return decoder.getCurrentFrame();
    }

    public float getDuration() {
        // Returns 0 when mediaInfo is null, which can only follow setDataSource storing a null
        // result from getVideoInfo.
        return mediaInfo != null ? mediaInfo.duration : 0.0f;
    }

    /**
     * Each lifecycle method follows one pattern: return if the decoder is not ready, return if the
     * engine is already in the target state so listeners are not notified twice, otherwise store
     * the code and notify; pause uses 4.
     */
    @Override
    public void pause() {
        if (!isDecoderReady()) {
            return;
        }
        if (state == 4) {
            return;
        }
        LogUtils.log("DecodeEngine", "lifecycle-operation-pause, self: " + hashCode() + " isUserVideo: " + isUserVideo);
        state = 4;
        notifyState(state, 0);
    }

    /**
     * Play uses code 2; a second play with no state change in between sends no second
     * onDecodePlay.
     */
    @Override
    public void play() {
        if (!isDecoderReady()) {
            return;
        }
        if (state == 2) {
            return;
        }
        LogUtils.log("DecodeEngine", "lifecycle-operation-play, self: " + hashCode() + " isUserVideo: " + isUserVideo);
        state = 2;
        notifyState(state, 0);
	}

    /**
     * Resume uses code 3, distinct from play's 2, so the listener can tell a first start from a
     * continuation.
     */
    @Override
    public void resume() {
        if (!isDecoderReady()) {
            return;
        }
        if (state == 3) {
            return;
        }
        LogUtils.log("DecodeEngine", "lifecycle-operation-resume, self: " + hashCode() + " isUserVideo: " + isUserVideo);
        state = 3;
        notifyState(state, 0);
    }

    @Override
    public void stop() {
        if (!isDecoderReady()) {
            return;
        }
        if (state == 5) {
            return;
        }
        LogUtils.log("DecodeEngine", "lifecycle-operation-stop, self: " + hashCode() + " isUserVideo: " + isUserVideo);
        state = 5;
        notifyState(state, 0);
    }

    /**
     * Unlike the other lifecycle methods, destroy does not check readiness first, so it logs and
     * notifies even without a usable decoder.
     */
    @Override
    public void destroy() {
        LogUtils.log("DecodeEngine", "lifecycle-operation-destroy, self: " + hashCode() + " isUserVideo: " + isUserVideo);
        // Runs before the already-destroyed check, so every destroy call saves timing info and
        // releases the decoder if it is still available.
        refreshPtsInfo();
        if (state == 6) {
            return;
        }
        state = 6;
        notifyState(state, 0);
    }

    /**
     * Runs through the task runner after onPrepared; it does nothing once the decoder is
     * unavailable.
     */
    public void reset() {
        if (!isDecoderReady()) {
            return;
        }
        canPause();
        decoder.reset();
    }

    public void prepare() {
        if (!isDecoderReady()) {
            return;
        }
        decoder.prepare();
    }

    public void start() {
        if (!isDecoderReady()) {
            return;
        }
        decoder.start();
    }

    /**
     * Stores the path, makes sure a usable decoder exists, loads the parsed URI and caches the
     * resulting VideoInfo for getDuration; isReset is not read.
     */
    public void setDataSource(final String path, boolean isReset) {
        dataSource = path;
        Uri uri = Uri.parse(dataSource);
        // Builds a new decoder only when the current one is missing or unavailable; otherwise the
        // existing decoder is reused.
        initDecoder();
        decoder.load(uri);
        mediaInfo = decoder.getVideoInfo();
    }

    public boolean isAvailable() {
        return decoder.isAvailable();
    }

    /**
     * Codes map to listener calls as 1 init, 2 play, 3 resume, 4 pause, 5 stop, 6 destroy and 7
     * progress; no method here stores 7 in state, and timeUs is used only for it. With no
     * listener, every event, progress included, is dropped.
     */
    protected void notifyState(int state, long timeUs) {
        if (listener != null) {
            if (state == 1) {
                LogUtils.log("DecodeEngine", "lifecycle-onDecodeInitFinish, self: " + hashCode());
                listener.onDecodeInit(this);
            } else if (state == 2) {
                LogUtils.log("DecodeEngine", "lifecycle-onDecodePlay, self: " + hashCode());
                listener.onDecodePlay(this);
            } else if (state == 3) {
                LogUtils.log("DecodeEngine", "lifecycle-onDecodeResume, self: " + hashCode());
                listener.onDecodeResume(this);
            } else if (state == 4) {
                LogUtils.log("DecodeEngine", "lifecycle-onDecodePause, self: " + hashCode());
                listener.onDecodePause(this);
            } else if (state == 5) {
                LogUtils.log("DecodeEngine", "lifecycle-onDecodeStop, self: " + hashCode());
                listener.onDecodeStop(this);
            } else if (state == 6) {
                LogUtils.log("DecodeEngine", "lifecycle-onDecodeDestroy, self: " + hashCode());
                listener.onDecodeDestroy(this);
            } else if (state == 7) {
                // The long is widened to float for the listener, so 1234 arrives as 1234.0.
                listener.onDecodeProgress(this, timeUs);
            }
		}
    }

    /**
     * Initialize decoder
     */
    private void initDecoder() {
        if (!isDecoderReady()) {
            // Type 1 is used on API levels above KitKat and type 2 on KitKat and older; for
            // example, API 28 gives 1.
            int decodeType = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) ? 1
			        : 2;
            // A special device playing a user video is forced to type 2 whatever the API level,
            // while a special device with a non-user video keeps the value from the line above.
            decodeType = ((CodecUtil.isSpecialDevice() && isUserVideo) ? 2 : decodeType);
            decoder = CodecFactory.createAutoVideoDecoder(context, decodeType);
            // Carries timing info saved from a previously released decoder over to the new one.
            if (ptsInfo != null) {
                decoder.setPtsInfo(ptsInfo);
            }

            decoder.setLoop(true);
            decoder.setPlayMode(0);
            //The audio-visual is not synchronized by default
            decoder.setAudioVideoSync(false);
            // This engine receives the prepare, progress, position and decode-error callbacks.
            decoder.setDecodeCallback(this);
            decoder.setErrorListener(new VideoDecoder.ErrorListener() {
                @Override
                public void onError(VideoDecoder source, int error, String extra) {
					// Only error code 201 is acted on here, by telling the task runner, and other
					// codes through this listener are ignored; decode errors reach errorCallback
					// through onDecodeError instead.
					if (error == 201) {
						if (taskRunner != null) {
							taskRunner.onOutputError();
						}
					}
                }
            });
			decoder.setFrameListener(new VideoDecoder.FrameListener() {
                @Override
                public void onFrameAvailable(VideoDecoder source, VideoFrame frame) {
                    // Each available frame is taken up by its decoder on the GL thread, which the
                    // task runner's post also asks to render; with no runner set nothing happens.
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            source.onFrameUpdate();
                        }
                    });
				}
			});

        }
	}

    private boolean isDecoderReady() {
        // Both checks are needed: a decoder can exist yet be unavailable, and every guarded method
        // then treats it like a missing one.
        return decoder != null && decoder.isAvailable();
    }

    /**
     * News of decoding failure
     */
    @Override
    public void onDecodeError(VideoDecoder source, int error, String extra) {
        // These errors go to errorCallback, not to the DecodeListener; with no error callback set
        // they are dropped.
        notifyError(error, extra);
    }

    /**
     * Notification message of successful prepare
     */
    @Override
    public void onPrepared(VideoDecoder source) {
        // Code 1 is stored before notifying, so the engine is already in the prepared state when
        // onDecodeInit runs.
        state = 1;
        // The reset is posted to the task runner rather than run inline; with no runner set it
        // never runs.
        postTask(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        });
        notifyState(state, 0);
    }

    /**
	 * Decoder progress, reported only for non-user videos
     */
    @Override
    public void onProgressUpdate(VideoDecoder source, float progress) {
        if (!isUserVideo) {
            // The cast drops the fraction, so 12.9 is reported as 12.
            notifyState(7, (long) progress);
        }
	}

    /**
     * Decoder position, reported only for user videos
     */
    @Override
    public void onPositionUpdate(VideoDecoder source, long what) {
        // Exactly one of this method and onProgressUpdate feeds onDecodeProgress, chosen by
        // isUserVideo.
        if (isUserVideo) {
            notifyState(7, what);
        }
    }

    private void notifyError(int error, String extra) {
		if (errorCallback != null) {
			errorCallback.onResult(this, error, extra);
		}
	}

    @Override
    int getState() {
        return state;
    }
}
