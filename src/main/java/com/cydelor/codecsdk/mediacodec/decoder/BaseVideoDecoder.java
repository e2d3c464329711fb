/*
 * Drives a VideoDecodeCore to produce the frame for a requested pts and hands it to subclasses
 * through renderFrame. setDataSource opens and prepares the codec, then either starts it at once
 * (syncMode) or queues an INIT event. seekTo and decodeFrame queue SEEK and DECODE events on one
 * MessageThread, where handleDecodeMessage runs the strategy loop. Shared flags link the threads:
 * valid gates every request, idle tells waitLastEvent when the thread is done, seeking blocks
 * decodeFrame while a seek is held, and status 6 marks destruction.
 */
package com.cydelor.codecsdk.mediacodec.decoder;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Message;

import com.cydelor.codecsdk.base.codec.DecoderBase;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.event.DecodeEvent;
import com.cydelor.codecsdk.base.strategy.DecodeStrategy;
import com.cydelor.codecsdk.base.strategy.TimeRange;
import com.cydelor.codecsdk.base.thread.MessageThread;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.decode.VideoDecodeCore;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.LogUtils;

/**
 * Video decoder that runs VideoDecodeCore on a message thread and uses DecodeStrategy to choose
 * between seeking, waiting and dequeuing until a frame close to the target pts appears.
 */
public abstract class BaseVideoDecoder extends DecoderBase implements VideoDecodeCore.DecodeListener {
    /**
     * When set, its texture becomes the codec's output surface in openCodec, so it must be
     * assigned before setDataSource.
     */
    protected SurfaceTextureWrapper decoderConfig;
    protected VideoDecodeCore decoder;

    /**
     * maxRetry and seekMaxRetry are passed as event.sleepTime, the pause in ms after each failed
     * getFrame, and waitTimeout bounds each waitFrame. applyRetryConfig replaces these defaults.
     */
    protected int maxRetry = 10;
    protected int seekMaxRetry = 10;
    protected int waitTimeout = 150;

    BaseVideoDecoder(Context context) {
        super(context);
        mediaType = 1;
        setMediaType(1);
        initDecodeThread();
    }

    /**
     * Type 6 always gets a TextureVideoDecoder. Any other type gets an ImageVideoDecoder on
     * Lollipop or later and a TextureVideoDecoder below it.
     */
    public static DecoderBase createDecoder(Context context, int type) {
        if (type == 6) {
            return new TextureVideoDecoder(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new ImageVideoDecoder(context);
            } else {
                return new TextureVideoDecoder(context);
            }
        }
    }

    /**
     * A sync codec gets 5 ms pauses between attempts and 50 ms waits. An async codec gets zero for
     * all three, so its retries never sleep and waitFrame is called with 0.
     */
    private void applyRetryConfig() {
        boolean sync = decoder.isAsync() == false;
        if (sync) {
            maxRetry = 5;
            seekMaxRetry = 5;
            waitTimeout = 50;
        } else {
            maxRetry = 0;
            seekMaxRetry = 0;
            waitTimeout = 0;
        }
    }

    @Override
    public boolean isEndOfStream() {
        return decoder != null && decoder.isEos();
    }

    @Override
    public boolean isReady() {
        // valid becomes true only after a successful prepare, and false again on error or destroy.
        return valid;
    }

    @Override
    public void setDataSource(Uri dataSource) {
        this.dataSource = dataSource;
        decoder = openCodec();

        // The retry settings depend on the opened codec's mode, so this call must follow
        // openCodec.
        applyRetryConfig();

        decoder.setDataSource(dataSource);
        videoInfo = decoder.getVideoInfo();
        ptsManager.setLimitPts(videoInfo.duration);
        // On prepare failure error 103 is reported and valid stays false, so later seek, decode
        // and hold calls are ignored.
        if (!decoder.prepare()) {
            reportError(103, ErrorMessages.getMessage(103));
            return;
        }
        onPrepared();
        strategy.setBufferedPts(decoder.getFrameStrategy());
        ptsManager.setLimitSection(decoder.getPresentationTime());
        valid = true;
        // Async mode starts the codec on the message thread through INIT; sync mode starts it
        // here, on the caller's thread.
        if (!syncMode) {
            DecodeEvent event = DecodeEvent.obtain();
            event.type = DecodeEvent.INIT;
            event.time = 0;
            // INIT gets the default 10 passes from computeRetryCount.
            event.retryCount = computeRetryCount(event.type, 0);
            event.sleepTime = maxRetry;
            sendEventMessage(event);
        } else {
            decoder.start();
            started = true;
            status = 1;
        }
    }

    @Override
    public void seekTo(long time) {
        if (!valid) return;
        if (time < 0 || time > videoInfo.duration) return;
        // Clamps the target to 10 ms before the end: with duration 5000, a request for 5000
        // becomes 4990.
        long convertTime = Math.min(time, videoInfo.duration - 10);

        // A target within 15 ms of the last one is ignored: with last target 1000, a request for
        // 1012 does nothing.
        if (Math.abs(convertTime - strategy.getLastTargetPts()) <= 15) {
            return;
        }
        LogUtils.i("VideoDecoderMC", "seekTo: " + convertTime);
        // seekTarget keeps the unclamped time; the holdSeek task compares it with the strategy's
        // last target.
        this.seekTarget = time;
        // Dropping queued DECODE, SEEK and RUNNABLE events leaves only this seek pending.
        clearPendingEvents();
        int retryCount = computeRetryCount(DecodeEvent.SEEK, convertTime);

        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.SEEK;
        event.time = convertTime;
        event.retryCount = retryCount;
        event.sleepTime = maxRetry;
        sendEventMessage(event);
    }

    protected void initDecodeThread() {
        String threadName = "Decode-MediaCodec-" + hashCode();
        handlerThread = new MessageThread(threadName);
        handlerThread.setCallback(new MessageThread.Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) return;
                handleDecodeMessage(msg);
            }
        });
    }

    protected VideoDecodeCore openCodec() {
        VideoDecodeCore decoder = VideoDecodeCore.create(context);
        if (decoderConfig != null) {
            decoder.setSurfaceTexture(decoderConfig.texture);
        }
        decoder.setListener(this);
        decoder.setGlContext(glContext);
        return decoder;
    }

    // 实际执行解码
    protected void handleDecodeMessage(Message msg) {
        LogUtils.i("VideoDecoderMC", "handleDecodeMessage receive message, what: " + msg.what);

        // Once the codec reports exit, every message is dropped; an end notice goes out only if
        // the codec never started.
        if (decoder.isDecodeExit()) {
            LogUtils.e("VideoDecoderMC", "handleDecodeMessage flagDecodeExit true decode exit!!!");
            idle = true;
            if (!started) {
                notifyEnd("VideoDecoderMC", 1, 0);
            }
            return;
        }
        idle = false;
        // In debug builds a CRASH message forces a failure: the decoder becomes invalid and error
        // 102 is reported.
        if (DebugUtil.isDebug() && msg.what == DecodeEvent.CRASH) {
            valid = false;
            idle = true;
            reportError(102, ErrorMessages.getMessage(102));
            return;
        }
        DecodeEvent event = (DecodeEvent) msg.obj;
        if (event == null) {
            idle = true;
            return;
        }
        // INIT starts the codec on this thread and then falls through to decode pts 0 like any
        // other request.
        if (event.type == DecodeEvent.INIT) {
            LogUtils.e("VideoDecoderMC", "event, decoder init");
            if (decoder != null) {
                decoder.start();
                started = true;
                configured = true;
                status = 1;
            }
        }
        // Events that reach the thread before the codec has started are dropped.
        if (!started) {
            idle = true;
            return;
        }

        long startTime = 0;
        if (event.type == DecodeEvent.DECODE) {
            startTime = System.currentTimeMillis();
        }

        int type = event.type;
        // RUNNABLE runs the task posted by holdSeek on this thread, after every event queued
        // before it.
        if (type == DecodeEvent.RUNNABLE) {
            Object payload = event.payload;
            if (payload instanceof Runnable) {
                ((Runnable) payload).run();
            }
            return;
        }
        int retryCount = event.retryCount;
        long targetTime = event.time;
        // The request is snapped to the nearest known pts; if the current frame already has that
        // pts, no decode runs.
        long preciseTime = ptsManager.findNearestPts(targetTime);
        int sleepTime = event.sleepTime;
        boolean same = getCurrentPts() == preciseTime;
        boolean needDecode = (type == DecodeEvent.INIT
                || type == DecodeEvent.DECODE
                || type == DecodeEvent.SEEK) && !same;
        OutputBuffer buffer = null;
        if (needDecode) {
            LogUtils.d("VideoDecoderMC", "decode event, time: " + targetTime);
            strategy.setTargetPts(targetTime);
            strategy.chooseStrategy(preciseTime);
            // Each pass asks the strategy again. SEEK moves the codec to the keyframe, WAIT lets
            // it run toward the target, and IDLE tries to take the frame. retryCount bounds the
            // number of passes, and losing valid ends them early.
            for (int i = 0; ; i++) {
                if (i >= retryCount) {
                    LogUtils.d("VideoDecoderMC", "not find buffer, precise pts: " + preciseTime);
                    break;
                }
                if (!valid) {
                    break;
                }
                int strategyType = strategy.chooseStrategy(preciseTime);
                if (strategyType == DecodeStrategy.DecodeState.SEEK) {
                    long keyFrameTime = strategy.getKeyPtsStart();
                    LogUtils.i("VideoDecoderMC",
                            "decode strategy seek, precisePts: " + preciseTime + ", keyPts: " + keyFrameTime
                                    + " left: " + decoder.getFrameStrategy().getStart()
                                    + "  right: " + decoder.getFrameStrategy().getEnd());
                    // Seeks to 5 ms past the keyframe start, then re-evaluates so WAIT or IDLE can
                    // run in the same pass.
                    decoder.seekTo(keyFrameTime + 5);
                    strategyType = strategy.chooseStrategy(preciseTime);
                }
                if (strategyType == DecodeStrategy.DecodeState.WAIT) {
                    LogUtils.i("VideoDecoderMC",
                            "decode strategy wait, targetTime: " + targetTime
                                    + " left: " + decoder.getFrameStrategy().getStart()
                                    + "  right: " + decoder.getFrameStrategy().getEnd());
                    // Waits for the codec to reach one buffer window before the target, for at
                    // most waitTimeout ms. For example, target 2000 with window 40 waits for 1960.
                    decoder.waitFrame(preciseTime - strategy.getBufferWindow(), waitTimeout);
                    strategyType = strategy.chooseStrategy(preciseTime);
                }
                if (strategyType == DecodeStrategy.DecodeState.IDLE) {
                    LogUtils.i("VideoDecoderMC",
                            "decode strategy idle, targetTime: " + targetTime
                                    + " left: " + decoder.getFrameStrategy().getStart()
                                    + "  right: " + decoder.getFrameStrategy().getEnd());
                    int timeCeil = strategy.getBufferWindow();
                    // On a miss the codec is flushed and the thread sleeps sleepTime ms before the
                    // next pass.
                    buffer = decoder.getFrame(preciseTime, timeCeil);
                    if (buffer != null) {
                        LogUtils.d("VideoDecoderMC", "decode find ! targetTime: " + targetTime
                                + ", precisePts: " + preciseTime + ", retry count: " + i);
                        break;
                    } else {
                        LogUtils.d("VideoDecoderMC", "decode not find , retry count: " + i);
                        decoder.flush();
                        ThreadUtils.sleep(sleepTime);
                    }
                }
            }
        }

        if (buffer != null) {
            LogUtils.i("VideoDecoderMC", "mc decode one frame cost :"
                    + (System.currentTimeMillis() - startTime)
                    + " pts: " + buffer.getPts());
            renderFrame(buffer);
        } else if (same) {
            LogUtils.d("VideoDecoderMC", "decode exist, no need decode!, targetTime: " + targetTime);
            if (frameListener != null) {
                frameListener.onFrameAvailable(this, getOutputFrame());
            }
        } else {
            LogUtils.d("VideoDecoderMC", "decode finally not find buffer!, targetTime: " + targetTime);
        }

        // INIT always notifies. SEEK notifies with the last target only when a frame was delivered
        // or was already current. Any other type just sets status 8.
        if (type == DecodeEvent.INIT) {
            notifyEvent("VideoDecoderMC", 1, 0L);
        } else if (type == DecodeEvent.SEEK) {
            if (buffer != null || same) {
                notifyEvent("VideoDecoderMC", 7, strategy.getLastTargetPts());
            }
        } else {
            this.status = 8;
        }
        idle = true;
    }

    protected abstract void renderFrame(OutputBuffer buffer);

    /**
     * Returns the number of decode passes. DECODE gets 150 in syncMode and 3 otherwise. SEEK gets
     * 15 passes per second of its keyframe section, clamped to 10..50, or 50 when no section is
     * found. Other types get 10. For example, a 2000 ms section gives 30, a 500 ms section gives 7
     * and then 10, and a 5000 ms section gives 75 and then 50.
     */
    protected int computeRetryCount(int eventType, long targetTime) {
        int retryCount = 10;
        if (eventType == DecodeEvent.DECODE) {
            if (syncMode) {
                retryCount = 150;
            } else {
                retryCount = 3;
            }
        } else if (eventType == DecodeEvent.SEEK) {
            TimeRange range = ptsManager.findKeyPtsSection(targetTime);
            if (!range.isValid()) {
                retryCount = 50;
            } else {
                long duration = range.getEnd() - range.getStart();
                int tmp = (int) ((duration / 1000F) * 15);
                LogUtils.i("VideoDecoderMC", "retryCount: " + tmp);
                retryCount = Math.max(Math.min(50, tmp), 10);
            }
        }
        LogUtils.i("VideoDecoderMC", "final retryCount: " + retryCount);
        return retryCount;
    }


    /**
     * INIT and any other event types stay queued.
     */
    protected void clearPendingEvents() {
        handlerThread.removeMessages(DecodeEvent.DECODE);
        handlerThread.removeMessages(DecodeEvent.SEEK);
        handlerThread.removeMessages(DecodeEvent.RUNNABLE);
    }
    protected void sendEventMessage(DecodeEvent event) {
        Message message = Message.obtain();
        message.obj = event;
        message.what = event.type;
        handlerThread.sendMessage(message);
    }

    @Override
    public void onError(VideoDecodeCore decoder, int errorCode, String info) {
        // Clearing valid ends a running decode loop at its next pass and makes seekTo, decodeFrame
        // and holdSeek return early.
        valid = false;
        reportError(errorCode, info);
    }

    @Override
    public void decodeFrame(long time) {
        // Requests are ignored while a seek is held or the decoder is invalid.
        if (seeking || !valid) {
            LogUtils.w("VideoDecoderMC", "decodeVideo return, isSeeking: " + seeking + ", mStatus: " + status);
            return;
        }
        int retryCount = computeRetryCount(DecodeEvent.DECODE, time);
        if (syncMode) {
            // idle is cleared before posting so waitLastEvent does not return before the thread
            // has taken the event.
            idle = false;
            DecodeEvent event = DecodeEvent.obtain();
            event.type = DecodeEvent.DECODE;
            event.time = time;
            event.retryCount = retryCount;
            event.sleepTime = maxRetry;
            sendEventMessage(event);

            // A timeout of -1 sets no time limit: the caller blocks until the thread goes idle,
            // the decoder is destroyed or the codec reaches end of stream.
            waitLastEvent(-1);
        } else {
            // Async requests within 15 ms of the last target are dropped, and any queued request
            // is replaced by this one.
            if (Math.abs(time - strategy.getLastTargetPts()) <= 15) {
                return;
            }
            clearPendingEvents();
            DecodeEvent event = DecodeEvent.obtain();
            event.type = DecodeEvent.DECODE;
            event.time = time;
            // Async decode uses seekMaxRetry as its pause between attempts.
            event.sleepTime = seekMaxRetry;
            event.retryCount = retryCount;
            sendEventMessage(event);
        }
    }

    /**
     * Polls every 1 ms. waitTime counts iterations, so the logged cost is approximate, and a
     * positive timeout ends the wait after that many polls.
     */
    protected void waitLastEvent(int timeout) {
        if (!idle) {
            long waitTime = 0;
            boolean waitStatus = !idle;
            while (waitStatus) {
                if (status == 6) {
                    LogUtils.i("VideoDecoderMC", "wait decodeEnd Destroyed");
                    break;
                }
                if (decoder.isEos()) {
                    LogUtils.i("VideoDecoderMC", " Decode EOS");
                    break;
                }
                waitStatus = !idle;
                ThreadUtils.sleep(1);
                waitTime += 1;
                if (timeout > 0 && waitTime >= timeout) {
                    waitStatus = false;
                }
            }
            LogUtils.e("VideoDecoderMC", "wait Last Event Finish sync, cost: " + waitTime + "ms");
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.w("VideoDecoderMC", "lifecycle-operation-destroy, self: " + hashCode());
        // seekLock is notified before the status guard, so a caller blocked in holdSeek wakes even
        // on a repeated destroy.
        synchronized (seekLock) {
            ThreadUtils.notifyLock(seekLock);
        }
        if (status == 6) {
            return;
        }
        started = false;
        valid = false;
        status = 6;
        clearPendingEvents();
        // Setting idle lets a caller polling in waitLastEvent leave; status 6 also ends that wait.
        idle = true;
        handlerThread.quit();
        if (decoder != null) {
            decoder.release();
        }
        releaseResources();
        releaseCallbacks();
    }

    @Override
    public void holdSeek(boolean seekState) {
        if (!valid) {
            return;
        }
        LogUtils.v("VideoDecoderMC", "hold seek: " + seekState);
        // Holding sets seeking, which makes decodeFrame return early until the hold is released.
        if (seekState) {
            seeking = true;
        } else {
            // Releasing posts a task that runs after every queued event. It resumes at the
            // strategy's last target when nothing is pending or when the last target equals
            // seekTarget; otherwise it does nothing.
            final long startTime = System.currentTimeMillis();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    boolean exit = false;
                    // 若所有的事件都执行完了，则退出等待
                    if (pendingCount == 0) {
                        exit = true;
                        synchronized (seekLock) {
                            ThreadUtils.notifyLock(seekLock);
                        }

                    } else {
                        if (strategy.getLastTargetPts() == seekTarget) {
                            exit = true;
                        }
                    }
                    if (exit) {
                        long now = System.currentTimeMillis();
                        LogUtils.e("VideoDecoderMC", "wait Last Event Finish, cost: " + (now - startTime) + "ms");
                        resumeAt(strategy.getLastTargetPts());
                    }
                }
            };
            DecodeEvent event = DecodeEvent.obtain();
            event.type = DecodeEvent.RUNNABLE;
            event.payload = task;
            sendEventMessage(event);
            // The caller waits on seekLock, for at most 1000 ms, only when nothing was pending at
            // posting; the task's notify or onDestroy wakes it.
            if (pendingCount == 0) {
                synchronized (seekLock) {
                    ThreadUtils.waitLock(seekLock, 1000);
                }
            }
            // seeking is cleared when this returns, whether or not the task has run.
            seeking = false;
        }
    }
}
