/*
 * Plays an audio source by pulling decoded frames from a native AudioDecodeCache and writing them
 * to an AudioPlayer. Public calls such as start, pause, stop and seekTo only post DecodeEvent
 * messages to one EventHandler, whose callback runs handleMessage. A PLAY event loops on that
 * handler until ended, so the volatile flags playing, interruptPending and destroyed are how other
 * threads stop it. pause and stop then wait up to 200 ms on the lock for the handler to signal.
 * setDataSource must run first, since it creates the cache that start and seekTo require.
 */
package com.cydelor.codecsdk.ffmpeg.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.cydelor.codecsdk.base.audio.AudioPlayer;
import com.cydelor.codecsdk.base.audio.BaseAudioDecoder;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.event.DecodeEvent;
import com.cydelor.codecsdk.base.handler.EventHandler;
import com.cydelor.codecsdk.base.util.MediaInfoUtil;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.base.util.UriUtils;
import com.cydelor.codecsdk.ffmpeg.AudioFrameReceiver;
import com.cydelor.common.utils.LogUtils;

/**
 * <class>FFmpegAudioDecoder</class> decode audio data with cache frame method.
 *
 */
public class FFmpegAudioDecoder extends BaseAudioDecoder {

    // Commons
    private volatile boolean playing = false;
    private volatile boolean destroyed = false;
    /**
     * Set by interruptIfPlaying only while playing, and by destroy; the play loop clears it when
     * it exits.
     */
    private volatile boolean interruptPending = false; // 预中断的请求
    /**
     * When true, the play loop sleeps 30 ms with no frame ready and 10 ms after each frame, and
     * seek handling sleeps 30 ms.
     */
    private volatile boolean throttle = false; // 节流
    private String uriPath; // 文件路径

    // Sync
    private final byte[] lock = new byte[0];

    private EventHandler handler;
    private AudioDecodeCache cache;
    private final AudioPlayer audioOutput = new AudioPlayer();
    private AudioFrameReceiver frameReceiver;

    public FFmpegAudioDecoder(Context context) {
        super(context);
        initHandler();
    }

    // 处理事件
    private void handleMessage(Message msg) {
        // After destroy, queued events are skipped but still wake any caller waiting in pause or
        // stop.
        if (destroyed) {
            signalAll();
            return;
        }

        DecodeEvent event = (DecodeEvent) msg.obj;
        if (event == null) {
            return;
        }

        // 播放状态
        if (event.type == DecodeEvent.PLAY) {
            LogUtils.debug("AudioDecoderFF", "event play"); //$NON-NLS-1$
            audioOutput.play();
            playing = true;
            // This loop holds the handler; later PAUSE, STOP or SEEK events stay queued until it
            // breaks, which is why callers set interruptPending before posting.
            while (true) {
                if (destroyed) {
                    playing = false;
                    break;
                }

                // 中断请求
                if (interruptPending) {
                    interruptPending = false;
                    playing = false;
                    break;
                }

                // 上传一次数据
                boolean hasBuffer = cache.dequeueBuffer();

                // 没有数据
                if(!hasBuffer) {
                    LogUtils.verbose("AudioDecoderFF", "no buffer!"); //$NON-NLS-1$
                    // With no frame ready, playback counts as finished once the time is within 80
                    // ms of the duration, e.g. from 9920 ms for a 10000 ms file; before that the
                    // loop keeps polling.
                    if (currentTime >= audioInfo.duration - 80) {
                        LogUtils.info("AudioDecoderFF", "play to end!"); //$NON-NLS-1$
                        interruptPending = false;
                        playing = false;
                        break;
                    }

                    // 短暂的休息
                    if (throttle) {
                        ThreadUtils.sleep(30L);
                    }
                } else {
                    LogUtils.verbose("AudioDecoderFF", "buffer pts: " + event.time); //$NON-NLS-1$

                    // Each frame moves the time on by its own length of 16-bit PCM.
                    currentTime += frameReceiver.getCurrentFrontBuffer().length * 1000L
                            / (2L * cache.getChannelCount() * cache.getSampleRate());
                    // Example for the time step above: a 4096-byte front buffer of stereo 44100 Hz
                    // audio adds 4096000 / 176400 = 23 ms after integer truncation.
                    uploadFrame();

                    // 短暂的休息
                    if (throttle) {
                        ThreadUtils.sleep(10L);
                    }
                }
            }
        }

        // 暂停状态
        if (event.type == DecodeEvent.PAUSE) {
            LogUtils.debug("AudioDecoderFF", "event pause"); //$NON-NLS-1$
            playing = false;
            audioOutput.pause();
            signalAll();
        }

        // 停止状态
        if (event.type == DecodeEvent.STOP) {
            LogUtils.debug("AudioDecoderFF", "event stop"); //$NON-NLS-1$
            playing = false;
            audioOutput.stop();
            audioOutput.flush();
            // Rewinding the native cache to 0 and flushing it means the next PLAY starts from the
            // beginning.
            cache.seek(0);
            cache.flush();
            currentTime = 0;
            signalAll();
        }

        // Unlike PAUSE and STOP this branch signals nothing, since seekTo does not wait.
        if (event.type == DecodeEvent.SEEK) {
            LogUtils.debug("AudioDecoderFF", "event seek: " + event.time); //$NON-NLS-1$
            playing = false;
            audioOutput.stop();
            audioOutput.flush();
            // The cache seeks before it is flushed, and currentTime is set to the target so
            // progress resumes from there.
            cache.seek(event.time);

            cache.flush();
            currentTime = event.time;
            notifyEvent("AudioDecoderFF", 7, event.time);

            // 短暂的休息
            if (throttle) {
                ThreadUtils.sleep(30L);
            }
        }
    }

    /**
     * Writes the front buffer, the slot the receiver is not using as back buffer, then reports the
     * time the play loop just advanced.
     */
    private void uploadFrame() {
        byte[] frameData = frameReceiver.getCurrentFrontBuffer();
        int buffSize = frameData.length;
        audioOutput.write(frameData, 0, buffSize);

        // 进度回调
        updatePts(currentTime);
    }

    /**
     * Releases any earlier native cache before creating a new cache and receiver; the receiver is
     * registered with the cache before frames are uploaded.
     */
    private void initDecoder() {
        if (cache != null) {
            cache.release();
        }
        cache = new AudioDecodeCache(context);
        frameReceiver = new AudioFrameReceiver();
        cache.registerFrameUploader(frameReceiver);
        cache.setFrameCacheCount(frameCacheCount);
    }

    // 通知等待
    private void signalAll() {
        // Pairs with waitLock on the same monitor object.
        synchronized (lock) {
            ThreadUtils.notifyLock(lock);
        }
    }

    // 等待
    private void waitLock(long milli) {
        // Used by pause and stop to wait up to the given milliseconds for the handler to finish
        // their event.
        synchronized (lock) {
            ThreadUtils.waitLock(lock, milli);
        }
    }

    // 中断请求
    private void interruptIfPlaying() {
        // Only a running loop needs this; a flag set while idle would make the next PLAY loop exit
        // at once.
        if (playing) {
            interruptPending = true;
        }
    }

    protected void initHandler() {
        // The hash code gives each instance's handler a distinct tag.
        String tag = "Decode-FFmpeg-" + hashCode();
        handler = new EventHandler(tag);
        handler.setCallback(new EventHandler.Callback() {
            @Override
            public void onMessage(Message message) {
                // Handler线程
                if (message == null) {
                    return;
                }

                handleMessage(message);
            }
        });
    }

    /**
     * msg.what carries the event type so removeMessages in pause, stop and seekTo can drop queued
     * events of that type.
     */
    protected void postEvent(DecodeEvent event) {
        Message msg = Message.obtain();
        msg.obj = event;
        msg.what = event.type;
        handler.sendMessage(msg);
    }

    @Override
    public void destroy() {
        LogUtils.info("AudioDecoderFF", "lifecycle-operation-destroy, self: " + hashCode()); //$NON-NLS-1$ //$NON-NLS-2$
        // 6: destroyed state
        if (state == 6) {
            // State 6 makes destroy run once.
            return;
        }
        state = 6;
        // Flags are set before the handler quits so a running play loop exits at its next check.
        destroyed = true;
        playing = false;
        interruptPending = true;

        if (handler != null) {
            handler.quit();
        }

        if (cache != null) {
            cache.release();
        }

        if (audioOutput != null) {
            audioOutput.release();
        }

        clearListeners();
        onReleased();
    }

    @Override
    public void interrupt(boolean interrupted) {
        // 已经销毁
        if (destroyed) {
            return;
        }

        // 预中断(如果需要)
        if (interrupted) {
            interruptIfPlaying();
        }
    }

    // 设置数据源
    @Override
    public void setDataSource(Uri uri) {
        // 获取数据
        MediaInfoUtil.loadAudioInfo(context, uri, audioInfo);

        uriPath = UriUtils.toPath(context, uri);

        // Each call releases the cache of an earlier call and creates a new one.
        initDecoder();

        cache.setFrameCacheCount(frameCacheCount);
        // A negative load status, or a failed output init below, reports error -1001 and returns
        // without starting decoding or announcing the prepared state.
        int statusCode = cache.loadResource(uriPath);
        if (statusCode < 0) {
            onError(-1001, ErrorMessages.getMessage(-1001));
            notifyError(-1001, ErrorMessages.getMessage(-1001));
            return;
        }

        final int channels = cache.getChannelCount();
        final int sampleRateInHz = cache.getSampleRate();
        // The output uses the channel count and sample rate read from the loaded source, the same
        // values the play loop uses to advance time.
        if (!audioOutput.init(channels, sampleRateInHz)) {
            onError(-1001, ErrorMessages.getMessage(-1001));
            notifyError(-1001, ErrorMessages.getMessage(-1001));
            return;
        }

        // 启动线程(Native Caching start)
        cache.startDecode();
        // 1: prepared state
        state = 1;
        // State 1 is announced only after native decoding has started.
        notifyEvent("AudioDecoderFF", 1, 0);
    }

    // 暂停
    @Override
    public void pause() {
        if (destroyed) {
            return;
        }

        LogUtils.info("AudioDecoderFF", "pause"); //$NON-NLS-1$
        // Interrupting first frees the handler to take the PAUSE event; the caller then waits up
        // to 200 ms for it.
        interruptIfPlaying();

        // Drop unused events
        handler.removeMessages(DecodeEvent.PAUSE);
        handler.removeMessages(DecodeEvent.STOP);

        // Queued PAUSE and STOP events were dropped just above, so only this latest request is
        // handled.
        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.PAUSE;
        postEvent(event);

        // 等待其处理完成
        waitLock(200);
    }

    @Override
    public void seekTo(long milli) {
        if (destroyed) {
            return;
        }

        if (cache == null) {
            return;
        }

        // The loop is interrupted before the range checks, so an out-of-range time still ends
        // playback while the seek itself is ignored.
        interruptIfPlaying();

        long time = milli;
        // Accepted targets run from 0 to the duration inclusive.
        if (time > audioInfo.duration) {
            return;
        }

        if (time < 0) {
            return;
        }

        LogUtils.verbose("AudioDecoderFF", "event seek: " + time); //$NON-NLS-1$

        // Drop unused events
        handler.removeMessages(DecodeEvent.SEEK);

        // Earlier queued SEEK events were removed, so only the newest pending seek is handled.
        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.SEEK;
        event.time = time;
        postEvent(event);
    }

    @Override
    public void setVolume(float left, float right) {
        if (audioOutput != null) {
            audioOutput.setVolume(left, right);
        }
    }

    // 开始
    @Override
    public void start() {
        if (destroyed) {
            return;
        }

        if (cache == null) {
            return;
        }

        LogUtils.info("AudioDecoderFF", "start"); //$NON-NLS-1$ //$NON-NLS-2$
        // 8: playing state
        state = 8;
        // A running loop is stopped so the new PLAY event starts its own loop; start does not
        // wait.
        interruptIfPlaying();

        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.PLAY;
        postEvent(event);
    }

    // 停止
    @Override
    public void stop() {
        if (destroyed) {
            return;
        }

        LogUtils.info("AudioDecoderFF", "stop"); //$NON-NLS-1$ //$NON-NLS-2$
        interruptIfPlaying();

        // Drop unused events
        handler.removeMessages(DecodeEvent.PAUSE);
        handler.removeMessages(DecodeEvent.STOP);

        // Stop follows the same drop, post and wait steps as pause.
        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.STOP;
        postEvent(event);

        // 等待其处理完成
        waitLock(200);
    }
}
