/*
 * Decodes video frames on demand through a VideoDecodeCache, driven by DecodeEvent messages on a
 * single handler queue. initDecoder reads video info into an NV21 frame receiver, opens the cache
 * engine and, in async mode, posts an init event. decodeVideo and seekTo drop queued decode, seek
 * and hold-release events before posting their own; holdSeek either resumes directly or posts a
 * hold-release event. handleDecodeMessage maps each target time to a pts, then loops asking the
 * DecodeStrategy whether to seek, wait for more packets or search the buffered window, until a
 * frame is found or retries run out. Found frames go to frameListener. status, eventFinished and
 * lastPrecisePts are shared between the queue thread and callers.
 */
package com.cydelor.codecsdk.ffmpeg.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.core.BaseVideoDecoder;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.event.DecodeEvent;
import com.cydelor.codecsdk.base.handler.HandlerQueue;
import com.cydelor.codecsdk.base.listener.OnFrameAvailableListener;
import com.cydelor.codecsdk.base.strategy.DecodeStrategy;
import com.cydelor.codecsdk.base.strategy.TimeRange;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.base.util.UriUtils;
import com.cydelor.codecsdk.base.util.VideoInfoUtils;
import com.cydelor.codecsdk.ffmpeg.DecodeFrameReceiver;
import com.cydelor.common.utils.LogUtils;

public class FfmpegVideoDecoder extends BaseVideoDecoder {

    private DecodeFrameReceiver frameReceiver;

    /**
     * native solution
     */
    private VideoDecodeCache decodeEngine;

    /**
     * decode real-time params
     */
    private VideoFrame currentFrame;
    /**
     * Used as retryDelay, the sleep between fetch attempts, for the init event and for sync decode
     * events.
     */
    protected int initRetryCount = 30;
    /**
     * Used as retryDelay for asynchronous decode events.
     */
    protected int seekRetryCount = 20;
    /**
     * Stays at -1 until the first successful fetch and is updated only when a frame is found.
     */
    long lastPrecisePts = -1;//计算逻辑：当前帧和上一次解码的帧不是同一帧，则发起一次解码请求。

    public FfmpegVideoDecoder(Context context) {
        super(context);
        // Sets decode type 1 and creates the event queue at construction; the decode engine is not
        // created until initDecoder.
        setDecodeType(1);
        initHandler();
    }

    // **************************** video decode ********************************

    /**
     * decode message handle
     *
     * @param message
     */
    private synchronized void handleDecodeMessage(Message message) {
        // This method is synchronized on this, the same lock destroy takes around engine release,
        // so the engine is not released while an event runs. Events that arrive before the decoder
        // is ready are dropped; if the decoder was never initialised, status 1 is posted anyway.
        if (!decoderReady) {
            LogUtils.error("VideoDecoderFF2", "handleDecodeMessage flagDecodeExit true decode exit!!!");
            if (!initialized) {
                postStatus("VideoDecoderFF2", 1, 0);
            }
            return;
        }
        // Stays false while an event is processed; waitForDecodeEnd polls it.
        eventFinished = false;
        DecodeEvent event = (DecodeEvent) message.obj;
        if (event == null) {
            eventFinished = true;
            return;
        }
        // An init event marks the decoder started and then decodes like a normal event at its time
        // of 0.
        if (event.type == DecodeEvent.TYPE_INIT) {
            LogUtils.info("VideoDecoderFF2", "event, decoder init");
            initialized = true;
            started = true;
            status = 1;
        }
        int evType = event.type;
        // A hold release resumes at the last target pts and decodes nothing here.
        if (evType == DecodeEvent.TYPE_HOLD_RELEASE) {
            LogUtils.error("VideoDecoderFF2", "wait Last Event Finish async, cost: " + (System.currentTimeMillis() - event.postTime) + "ms");
            resumeAt(decodeStrategy.getLastTargetPts());
            return;
        }
        //decode
        int max_retry_count = event.maxRetryCount;
        long targetTime = event.time;
        long precisePts = ptsManager.findNearestPts(targetTime);//转换逻辑
        int decodeDelay = event.retryDelay;
        // Only init, decode and seek events decode. Any other type goes straight to reporting the
        // current frame and setting status.
        boolean isAlwaysDecode = evType == DecodeEvent.TYPE_INIT || evType == DecodeEvent.TYPE_DECODE || evType == DecodeEvent.TYPE_SEEK;
        // A target that findNearestPts maps to the pts already fetched is not decoded again; the
        // current frame is re-sent instead.
        boolean isSamePts = lastPrecisePts == precisePts;
        boolean isFetchSuc = false;// fetch frame is success
        if (isAlwaysDecode && !isSamePts) {
            LogUtils.debug("VideoDecoderFF2", "decode event, time: " + targetTime);
            decodeStrategy.setTargetPts(targetTime);//更新解码策略
            int left = decodeEngine.getPtsLeft();
            int right = decodeEngine.getPtsRight();
            // The strategy decides based on the cache's current buffered pts window from left to
            // right.
            decodeStrategy.setBufferedPts(new TimeRange(left, right));//update buffer

            Log.i("VideoDecoderFF2", "handleDecodeMessage precisePts: " + precisePts + "  " + targetTime + " left: " + left + " right: " + right);
            int initialStrategy = decodeStrategy.chooseStrategy(precisePts);
            // An initial seek jumps to the keyframe pts plus 5, starts decoding and sleeps one
            // retryDelay before the loop reads the window again.
            if (initialStrategy == DecodeStrategy.DecodeState.SEEK) {
                long keyPts = decodeStrategy.getKeyPtsStart();
                LogUtils.info("VideoDecoderFF2", "decode strategy seek, precisePts: " + precisePts + ", keyPts: " + keyPts);
                decodeEngine.seek(keyPts + 5);
                decodeEngine.decodeNext();
                ThreadUtils.sleep((long) decodeDelay);
            }
            int fetchCount;
            // Each attempt re-reads the window and acts on the strategy. SEEK jumps again, WAIT
            // decodes more, and IDLE searches getBufferWindow packets for the pts and stops on
            // success. Each unsuccessful attempt ends with a retryDelay sleep; for example, an
            // async decode with 10 attempts and delay 20 waits about 200 ms at most.
            for (fetchCount = 0; fetchCount < max_retry_count; fetchCount++) {
                // destroy clears decoderReady, which ends the loop at the next attempt.
                if (!decoderReady) {
                    break;
                }
                //update buffer
                int left2 = decodeEngine.getPtsLeft();
                int right2 = decodeEngine.getPtsRight();
                decodeStrategy.setBufferedPts(new TimeRange(left2, right2));
                int strategy = decodeStrategy.chooseStrategy(precisePts);
                if (strategy == DecodeStrategy.DecodeState.SEEK) {
                    long keyPts = decodeStrategy.getKeyPtsStart();
                    LogUtils.info("VideoDecoderFF2", "decode strategy seek, precisePts: " + precisePts + ", keyPts: " + keyPts);
                    decodeEngine.seek(keyPts + 5);
                    decodeEngine.decodeNext();
                }
                if (strategy == DecodeStrategy.DecodeState.WAIT) {
                    LogUtils.info("VideoDecoderFF2", "decode strategy wait, targetTime: " + targetTime + " left: " + left2 + " right: " + right2);
                    decodeEngine.decodeNext();
                }
                if (strategy == DecodeStrategy.DecodeState.IDLE) {
                    LogUtils.info("VideoDecoderFF2", " decode strategy idle, targetTime: " + targetTime);
                    int decoderPacketCount = decodeStrategy.getBufferWindow();
                    isFetchSuc = decodeEngine.findFrame(precisePts, decoderPacketCount);

                    if (isFetchSuc) {
                        LogUtils.debug("VideoDecoderFF2", "decode find ! targetTime: " + targetTime + ", precisePts: " + precisePts + ", retry count: " + fetchCount);
                        break;
                    } else {
                        LogUtils.debug("VideoDecoderFF2", "decode not find , retry count: " + fetchCount);
                        decodeEngine.decodeNext();
                    }
                }
                ThreadUtils.sleep((long) decodeDelay);
            }
            // Reaching the limit only logs; lastPrecisePts is only updated on a fetched frame, so
            // the same pts is decoded again on a later event.
            if (fetchCount >= max_retry_count) {
                LogUtils.debug("VideoDecoderFF2", "not find buffer, precise pts: " + precisePts);
            }
            if (isFetchSuc) {
                lastPrecisePts = precisePts;
            }
        }
        //upload real-time frame
        if (isFetchSuc) {
            OnFrameAvailableListener listener = frameListener;
            if (listener != null && event.type != DecodeEvent.TYPE_INIT) {
                listener.onFrameAvailable(this, getCurrentFrame());
            }
        } else {
            //isSamePts: no need to decode one frame many times
            if (isSamePts) {
                OnFrameAvailableListener listener = frameListener;
                if (listener != null && event.type != DecodeEvent.TYPE_INIT) {
                    listener.onFrameAvailable(this, getCurrentFrame());
                }
            } else {
                LogUtils.debug("VideoDecoderFF2", "decode finally not find buffer!, targetTime: " + targetTime);
            }
        }
        // flag decode End!
        if (evType == DecodeEvent.TYPE_INIT) {
            updateStatus("VideoDecoderFF2", 1, 0);
        } else if (evType == DecodeEvent.TYPE_SEEK) {
            if (isFetchSuc || isSamePts) {
                updateStatus("VideoDecoderFF2", 7, decodeStrategy.getLastTargetPts());
            }
        } else {
            status = 8;
        }
        eventFinished = true;
    }

    // **************************** common function ********************************

    private void initDecodeEngine(String videoPath) {
        // Opens the cache engine with frameReceiver registered and the current seek and cache
        // modes. On failure it reports error 101 and leaves decoderReady false, so every later
        // event is dropped.
        if (TextUtils.isEmpty(videoPath)) {
            LogUtils.error("VideoDecoderFF2", "video res path is null! init Native engine error");
            return;
        }
        decodeEngine = new VideoDecodeCache(context);
        decodeEngine.registerFrameUploader(frameReceiver);
        decodeEngine.setSeekMode(seekMode);
        decodeEngine.setCacheMode(cacheMode);
        boolean isOpenSuc = decodeEngine.loadResource(videoPath);
        if (!isOpenSuc) {
            notifyError(101, ErrorMessages.getMessage(101));
            return;
        }
        decodeEngine.startDecode();

        // Video info is read again from the path after decoding starts, and its duration becomes
        // ptsManager's pts limit.
        VideoInfoUtils.readVideoInfo(context, videoPath, videoInfo);
        ptsManager.setLimitPts(this.videoInfo.duration);

        decoderReady = true;
        System.currentTimeMillis();
    }

    private void initFrameReceiver(Uri uri) {
        VideoInfoUtils.readVideoInfoFromUri(context, uri, videoInfo);
        frameReceiver = new DecodeFrameReceiver();
        // Width is rounded down to a multiple of 4, so 1922 becomes 1920; height is unchanged.
        frameReceiver.initNV21Buffer(videoInfo.width / 4 * 4, videoInfo.height);
    }

    private void updateCurrentFrame() {
        if (frameReceiver == null) {
            return;
        }
        // Created once with the receiver's size. Later calls replace the data and take the
        // timestamp from the cache engine's current position, not from a requested time.
        if (currentFrame == null) {
            currentFrame = new VideoFrame(frameReceiver.getWidth(), frameReceiver.getHeight());
            currentFrame.setRotation(videoInfo.rotation);
        }
        if (frameReceiver != null && frameReceiver.hasBuffer()) {
            currentFrame.setData(frameReceiver.getCurrentFrontBuffer());
            currentFrame.setTimestamp(decodeEngine.getCurrentPos());
            currentFrame.setValid(true);
        }
    }

    // ****************************** public func ******************************

    /**
     * decode status
     */
    @Override
    public boolean isDecoderReady() {
        return decoderReady;
    }

    @Override
    public void initDecoder(Uri uri) {
        String videoPath = UriUtils.getPath(context, uri);
        // The receiver is built before the engine because initDecodeEngine registers it. In sync
        // mode no init event is posted and the decoder is marked initialised at once.
        initFrameReceiver(uri);
        initDecodeEngine(videoPath);
        if (!syncDecode) {
            DecodeEvent event = DecodeEvent.obtain();
            event.type = DecodeEvent.TYPE_INIT;
            event.time = 0;
            event.maxRetryCount = 15;
            event.retryDelay = initRetryCount;
            postEvent(event);

        } else {
            initialized = true;
            status = 1;
        }
    }

    @Override
    public void seekTo(long targetTime) {
        //掉event
        if (!decoderReady) {
            return;
        }
        // Targets outside 0 to duration are ignored. The compared value is clamped to 10 below the
        // duration, so duration 5000 with target 5000 compares 4990. A seek within 15 of the last
        // target is skipped, but the posted event carries the unclamped target.
        if (targetTime < 0 || targetTime > videoInfo.duration) {
            return;
        }
        long seekValue = Math.min(targetTime, videoInfo.duration - 10);
        if (Math.abs(seekValue - decodeStrategy.getLastTargetPts()) <= 15) {
            return;
        }
        LogUtils.info("VideoDecoderFF2", "seekTo: " + seekValue);
        // Queued decode, seek and hold-release events are dropped, so only this newest seek runs.
        removePendingEvents();

        DecodeEvent events = DecodeEvent.obtain();
        events.type = DecodeEvent.TYPE_SEEK;
        events.time = targetTime;
        events.maxRetryCount = 30;//max retry get frame
        events.retryDelay = 30;
        postEvent(events);
    }

    // **************************** thread and queue related ********************************

    protected void initHandler() {
        String name = "Decode-FFmpeg-" + hashCode();
        eventHandler = new HandlerQueue(name);
        eventHandler.setCallback(new HandlerQueue.Callback() {
            @Override
            public void handleMessage(Message message) {
                if (message == null) {
                    return;
                }
                //handle message
                handleDecodeMessage(message);
            }
        });
    }

    protected void removePendingEvents() {
        // Messages are removed by their what value, which postEvent sets to the event type.
        eventHandler.removeMessages(DecodeEvent.TYPE_DECODE);
        eventHandler.removeMessages(DecodeEvent.TYPE_SEEK);
        eventHandler.removeMessages(DecodeEvent.TYPE_HOLD_RELEASE);
    }

    protected void postEvent(DecodeEvent event) {
        Message msg = Message.obtain();
        msg.obj = event;
        msg.what = event.type;
        eventHandler.sendMessage(msg);
    }


    /**
     * wait until the last event is finished or the decoder is destroyed
     * waitCount <= 0: wait without limit
     * waitCount > 0: wait at most waitCount checks
     * each 1 ms we fetch status one time
     */
    protected void waitForDecodeEnd(int waitCount) {
        //check Wait decode End
        if (!eventFinished) {
            //wait end
            long count = 0;
            // Polls once per 1 ms sleep and stops early on status 6, which destroy sets, so a
            // destroyed decoder does not hold the caller; the logged count approximates the wait
            // in ms.
            boolean isTimeOut = !eventFinished;
            while (isTimeOut) {
                boolean isEnd = status == 6;
                if (isEnd) {
                    LogUtils.info("VideoDecoderFF2", "wait decodeEnd Destroyed");
                    break;
                }
                isTimeOut = !eventFinished;
                ThreadUtils.sleep(1);
                count++;
                if (waitCount > 0 && count >= waitCount) {
                    isTimeOut = false;
                }
            }
            LogUtils.error("VideoDecoderFF2", "wait Last Event Finish sync, cost: " + count + "ms");
        }
    }

    @Override
    public void decodeVideo(long targetTime) {
        //掉event  先判断状态，再postEvent
        if (this.seeking || !this.decoderReady) {
            LogUtils.warn("VideoDecoderFF2", "decodeVideo return, isSeeking: " + this.seeking + ", mStatus: " + this.status);
            return;
        }

        if (this.syncDecode) {
            // Sync mode still decodes on the queue thread, but the caller blocks until the event
            // ends. eventFinished is cleared first so the wait cannot see a stale true left by the
            // previous event.
            eventFinished = false;
            DecodeEvent events = DecodeEvent.obtain();
            events.type = DecodeEvent.TYPE_DECODE;
            events.time = targetTime;
            events.maxRetryCount = 50;//max retry get frame
            events.retryDelay = initRetryCount;
            postEvent(events);
            waitForDecodeEnd(-1);
        } else {
            //quick check, src and dest is same frame
            if (Math.abs(targetTime - decodeStrategy.getLastTargetPts()) <= 15) {
                return;
            }
            removePendingEvents();
            DecodeEvent events = DecodeEvent.obtain();
            events.type = DecodeEvent.TYPE_DECODE;
            events.time = targetTime;
            events.retryDelay = seekRetryCount;
            events.maxRetryCount = 10;//max retry get frame
            postEvent(events);
        }
    }

    /**
     * destroy all thread
     */
    @Override
    public void destroy() {
        LogUtils.warn("VideoDecoderFF2", "lifecycle-operation-destroy, self: " + this.hashCode());
        // Status 6 marks a destroyed decoder, so a second call returns at once.
        if (this.status == 6) {
            //already release
            return;
        }
        this.initialized = false;
        this.decoderReady = false;//decode End
        this.status = 6;
        removePendingEvents();

        // Set true so a caller blocked in waitForDecodeEnd can return.
        eventFinished = true;

        eventHandler.quit();

        // Taking this lock waits for any running handleDecodeMessage, which is synchronized on
        // this, before the engine is released.
        synchronized (this) {
            if (decodeEngine != null) {
                decodeEngine.release();
            }
        }

        releaseBase();
        resetState();
    }

    @Override
    public VideoFrame getCurrentFrame() {
        // Returns null before the decoder is ready or before any frame has reached the receiver;
        // otherwise it returns the shared currentFrame, refreshed.
        if (decoderReady && frameReceiver != null && frameReceiver.hasBuffer()) {
            updateCurrentFrame();
            return currentFrame;
        }else{
              return null;
        }
    }

    /**
     * hold: true while seeking, decode requests are ignored
     *
     * @param hold
     */
    @Override
    public void holdSeek(boolean hold) {
        if (!decoderReady) {
            return;
        }
        LogUtils.trace("VideoDecoderFF2", "hold seek: " + hold);
        // While held, decodeVideo ignores requests. On release, holdMode 0 waits for the running
        // event and resumes at the last target on the caller's thread. Any other mode queues a
        // hold-release event that resumes on the queue thread.
        if (hold) {
            seeking = true;
        } else {
            long lastTarget = decodeStrategy.getLastTargetPts();
            if (this.holdMode == 0) {
                //sync seek mode and do not Interruption
                waitForDecodeEnd(-1);
                resumeAt(lastTarget);
            } else {
                DecodeEvent events = DecodeEvent.obtain();
                events.type = DecodeEvent.TYPE_HOLD_RELEASE;
                events.postTime = System.currentTimeMillis();
                postEvent(events);
            }
            seeking = false;
        }
    }

}
