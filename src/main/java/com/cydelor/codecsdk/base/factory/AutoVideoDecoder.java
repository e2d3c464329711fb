/*
 * Wraps one concrete video decoder built by CodecFactory for the current codecType and forwards
 * playback calls to it. Settings are kept in the superclass fields as well, so any replacement
 * decoder gets the same configuration. When the inner decoder reports an error while codecType is
 * 1, codecType becomes 2, code 201 is reported and the switching flag is set. The next seek then
 * builds a type-2 decoder, tears down the old one and seeks the new one to the requested time.
 * Meanwhile a single background thread reads PTS info for the source file through FFmpegUtil and
 * hands it to whichever decoder is current.
 */
package com.cydelor.codecsdk.base.factory;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.render.RenderHandler;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil;
import com.cydelor.codecsdk.base.util.UriUtils;
import com.cydelor.common.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class AutoVideoDecoder extends VideoDecoder implements VideoDecoder.DecodeCallback {

    /**
     * Replaced by load() and by a switching seek(); null before the first load and after
     * release().
     */
    private VideoDecoder decoder;      //目标解码器
    /**
     * Set on the inner decoder's error callback thread and read and cleared in seek(); volatile so
     * the switch request is seen across those threads.
     */
    private volatile boolean switching = false;
    /**
     * Package-visible so AutoVideoFrameReader can set it before load(); it is read each time
     * createDecoder() builds an inner decoder.
     */
    int frameQueueSize = 6;
    /**
     * One worker thread, so PTS lookups run one at a time in submit order; the thread name carries
     * this wrapper's hashCode to tell instances apart.
     */
    ExecutorService ptsExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "FindPts-thread-" + AutoVideoDecoder.this.hashCode());
        }
    });

    public AutoVideoDecoder(Context context, int codecEngineType) {
        super(context);
        codecType = codecEngineType;
        // On KITKAT and below the requested engine is ignored and type 2 is always used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            codecType = 2;
        }
    }

    /**
     * Skipped when the Uri gives no file path, when PTS info is already held, or after release()
     * has cleared the executor; the result is applied on the worker thread through
     * setVideoPtsInfo, which updates both the holder and the current inner decoder.
     */
    private void startPtsLookup() {
        final String path = UriUtils.getPath(context, uri);
        if (!TextUtils.isEmpty(path) && !ptsInfoHolder.hasPtsInfo() && ptsExecutor != null) {
            ptsExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    VideoPtsInfo pts = FFmpegUtil.getVideoPtsInfo(path);
                    if (pts != null) {
                        setVideoPtsInfo(pts);
                    }
                }
            });
        }
    }

    /**
     * Assigns the decoder field as well as returning it; status becomes 1 only when no decoder
     * existed, so a mid-playback switch keeps the wrapper's status.
     */
    private VideoDecoder createDecoder() {
        if (decoder == null) {
            status = 1;
        }
        // Every stored setting is copied before load(uri), so the new decoder starts with the same
        // delay, policies, PTS info, render handler and listeners as the one it replaces.
        decoder = CodecFactory.createVideoDecoder(context, codecType, frameQueueSize);
        decoder.setDelay(delay);
        decoder.setDecodePolicy(decodePolicy);
        decoder.setRepeat(repeat);
        decoder.setStartPolicy(startPolicy);
        decoder.setUseNewApi(useNewApi);
        decoder.setAudioVideoSync(syncMode);
        decoder.setVideoPtsInfo(ptsInfoHolder.getPtsInfo());
        decoder.setRenderHandler(renderHandler);
        decoder.setFrameListener(frameListener);
        decoder.setDecodeCallback(this);
        decoder.setErrorListener(new ErrorListener() {
            @Override
            public void onError(VideoDecoder decode, int errorCode, String message) {
                // Fallback applies only while on engine 1: codecType flips to 2, so the next
                // createDecoder() builds the other engine, and the original error is wrapped into
                // message 201.
                if (codecType == 1) {
                    codecType = 2;
                    switching = true;
                    if (errorListener != null) {
                        message = ErrorMessages.getMessage(201) + ", code: " + errorCode + ",msg: " + message;
                        errorListener.onError(AutoVideoDecoder.this, 201, message);       //上报灰度错误码
                        LogUtils.e("VideoDecoderAuto", "shift decode codec策略：预览，硬解失败，转软解");
                    }
                    // Only a failing decoder whose status is 0 triggers an immediate switch via
                    // seek(0); otherwise the switch waits for the caller's next seek.
                    if (decode != null && decode.getStatus() == 0) {
                        seek(0);
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(AutoVideoDecoder.this, errorCode, message);
                    }
                }
            }
        });
        decoder.setOutputTarget(outputTarget);
        decoder.load(uri);
        return decoder;
    }

    @Override
    public boolean isDecoding() {
        return decoder != null && decoder.isDecoding();
    }

    @Override
    public boolean isPaused() {
        return decoder != null && decoder.isPaused();
    }

    @Override
    public boolean isStopped() {
        return decoder != null && decoder.isStopped();
    }

    @Override
    public boolean isAvailable() {
        return decoder != null;
    }

    @Override
    public void load(Uri source) {
        // Any previous inner decoder is stopped and released before a new one is created for the
        // new source.
        this.uri = source;
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        createDecoder();
        // 一旦设置Uri, 就开始获取PTS信息
        startPtsLookup();
    }

    @Override
    public void setDataSource(Uri source) {
        load(source);
    }

    @Override
    public void decodeFrame(long time) {
        if (decoder != null) {
            decoder.decodeFrame(time);
        }
    }

    @Override
    public void seekAsync(long seekTimeUs) {
        if (decoder != null) {
            decoder.seekAsync(seekTimeUs);
        }
    }

    @Override
    public void setRepeat(boolean repeat) {
        super.setRepeat(repeat);
        if (decoder != null) {
            decoder.setRepeat(repeat);
        }
    }

    @Override
    public void setDelay(int delay) {
        super.setDelay(delay);
        if (decoder != null) {
            decoder.setDelay(delay);
        }
    }

    @Override
    public void setStartFrame(int startFrame) {
        if (decoder != null) {
            decoder.setStartFrame(startFrame);
        }
    }

    @Override
    public void setFrameListener(FrameListener listener) {
        super.setFrameListener(listener);
        if (decoder != null) {
            decoder.setFrameListener(listener);
        }
    }

    @Override
    public void setVideoPtsInfo(VideoPtsInfo videoPtsInfo) {
        super.setVideoPtsInfo(videoPtsInfo);
        if (decoder != null) {
            decoder.setVideoPtsInfo(videoPtsInfo);
        }
    }

    @Override
    public void setRenderHandler(RenderHandler handler) {
        super.setRenderHandler(handler);
        if (decoder != null) {
            decoder.setRenderHandler(handler);
        }
    }

    @Override
    public void setStartPolicy(int policy) {
        super.setStartPolicy(policy);
        if (decoder != null) {
            decoder.setStartPolicy(policy);
        }
    }

    @Override
    public void setDecodePolicy(int policy) {
        super.setDecodePolicy(policy);
        if (decoder != null) {
            decoder.setDecodePolicy(policy);
        }
    }

    @Override
    public void setUseNewApi(boolean useNewApi) {
        super.setUseNewApi(useNewApi);
        if (decoder != null) {
            decoder.setUseNewApi(useNewApi);
        }
    }

    /**
     * Errors from a decoder whose decode type is 1 are only logged here; other errors reach the
     * wrapper's own listeners through notifyError.
     */
    @Override
    public void onDecodeError(VideoDecoder decode, int errorCode, String message) {
        Log.i("VideoDecoderAuto", "onDecodeError: " + message);

        if (decode.getDecodeType() != 1) {
            notifyError(errorCode, message);
        }
    }

    @Override
    public void onDecodeTimeUpdate(VideoDecoder decode, long curTimeUs) {
        if (decodeCallback != null) {
            decodeCallback.onDecodeTimeUpdate(decode, curTimeUs);
        }
    }

    @Override
    public void onDecodeFinish(VideoDecoder decoder) {
        notifyStrategyEvent("VideoDecoderAuto", 1, 0);
    }

    @Override
    public void onDecodeProgress(VideoDecoder decoder, float percent) {
        // Progress is truncated to a whole number, e.g. 42.7 is sent as 42.
        notifyStrategyEvent("VideoDecoderAuto", 7, (long) percent);
    }

    @Override
    public void seek(long seekTimeUs) {       //switching
        // Without a pending switch this is a plain forward to the inner decoder.
        if (!switching) {
            if (decoder != null) {
                decoder.seek(seekTimeUs);
            }
            return;
        }

        // The flag is cleared before the rebuild, so later seeks forward normally unless another
        // engine-1 error sets it again.
        switching = false;

        int lastStatus = 0;
         final VideoDecoder old = decoder;
        if (old != null) {
            lastStatus = old.getStatus();
        }


        // 创建新的解码器
        decoder = createDecoder();

        // 销毁旧的解码器
        if (old != null) {
            // The old decoder is stopped and released before its listeners and render handler are
            // cleared.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    old.stop();
                    long time = System.currentTimeMillis();
                    old.release();
                    long costTime = System.currentTimeMillis() - time;
                    old.setFrameListener(null);
                    old.setErrorListener(null);
                    old.setDecodeCallback(null);
                    old.setRenderHandler(null);
                    LogUtils.e("VideoDecoderAuto", "shift decode codec策略：销毁硬解码器,costTime: " + costTime);
                }
            };
            // With the new API and a render handler, teardown is posted to the render handler;
            // otherwise it runs inline on the caller's thread before the new decoder seeks.
            if (useNewApi) {
                if (renderHandler != null) {
                    renderHandler.post(runnable);
                } else {
                    runnable.run();
                }
            } else {
                runnable.run();
            }
        }

        // seek到当前时间
        long seekStartTime = System.currentTimeMillis();
        LogUtils.e("VideoDecoderAuto", "shift decode 开始seek到 ,time: " + seekTimeUs);
        // The replacement decoder is seeked to the caller's time, so playback resumes at the same
        // position on the new engine.
        decoder.seek(seekTimeUs);
        long seekEndTime = System.currentTimeMillis();
        LogUtils.e("VideoDecoderAuto", "策略 shift decode seek cost time: " + (seekEndTime - seekStartTime));

        // lastStatus is only logged and does not affect the switch.
        LogUtils.e("VideoDecoderAuto", "shift decode last status: " + lastStatus);
    }

    @Override
    public void release() {
        // The executor is shut down once; a later load finds no executor and skips the lookup.
        if (ptsExecutor != null) {
            // Shutdown lets an already queued lookup finish; setting the field to null is what
            // later calls check.
            ptsExecutor.shutdown();
            ptsExecutor = null;
        }

        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        // Status 5 is set even when no inner decoder existed.
        status = 5;
    }

    @Override
    public VideoFrame getCurrentFrame() {
        return decoder != null ? decoder.getCurrentFrame() : null;
    }

    @Override
    public int getStatus() {
        // Returns the wrapper's own status, set in createDecoder() and release(), not the inner
        // decoder's.
        return status;
    }

    @Override
    public VideoInfo getVideoInfo() {
        if (decoder != null) {
            return decoder.getVideoInfo();
        }
        // Falls back to the superclass value when nothing is loaded.
        return super.getVideoInfo();
    }

    @Override
    public void pause() {
        super.pause();
        if (decoder != null) {
            decoder.pause();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (decoder != null) {
            decoder.stop();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (decoder != null) {
            decoder.resume();
        }
    }

    @Override
    public void setLoop(boolean loop) {
        // Like setStartFrame, the value is not stored in the wrapper, so only the current inner
        // decoder gets it; a decoder rebuilt by createDecoder() does not.
        if (decoder != null) {
            decoder.setLoop(loop);
        }
    }

}
