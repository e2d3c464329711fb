/*
 * Plays the AAC audio track of a source: a VideoDecodeCore set to the AAC mime prefix produces
 * decoded frames, and each frame's bytes are copied into an AudioProcessor. Control calls post
 * DecodeEvent messages to one MessageThread. A PLAY event runs a loop inside that handler, taking
 * frames until a pause request, a failure or the end of the stream. Because the loop holds the
 * thread, pause, stop and seek first raise pendingPause so the loop breaks and the messages queued
 * behind it can run. pause and stop then block on lock, with a 200 ms timeout, until the decode
 * thread signals.
 */
package com.cydelor.codecsdk.mediacodec.decoder;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Message;

import com.cydelor.codecsdk.base.codec.AudioProcessor;
import com.cydelor.codecsdk.base.codec.BaseMediaDecoder;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.event.DecodeEvent;
import com.cydelor.codecsdk.base.thread.MessageThread;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.decode.VideoDecodeCore;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.common.utils.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioMediaCodecDecoder extends BaseMediaDecoder implements VideoDecodeCore.DecodeListener {
    /**
     * Configured from the codec's audio config in setDataSource, started on PLAY, paused on PAUSE,
     * and flushed and cleared on STOP and SEEK.
     */
    private final AudioProcessor audioProcessor;
    /**
     * Created in setDataSource and null until then, which is why onDestroy checks it before
     * releasing.
     */
    private VideoDecodeCore audioDecoder;

    /**
     * Written by caller threads and read once per pass of the play loop, which clears it when it
     * breaks; volatile so the loop sees the change without locking.
     */
    private volatile boolean pendingPause = false;
    private volatile boolean playing = false;
    /**
     * Once true, pause, start, stop, seekTo and holdSeek return early and the message handler
     * drops every event. Set by onError and onDestroy and never cleared.
     */
    private volatile boolean failed = false;
    /**
     * True when the codec is not async; the play loop then sleeps between polls instead of calling
     * takeFrame back to back.
     */
    private volatile boolean sleepWhenIdle = false;
    /**
     * Zero-length array used only as the monitor for the wait and notify handshake between a
     * control call and the decode thread.
     */
    private final byte[] lock = new byte[0];

    //线程
    private MessageThread handlerThread;

    public AudioMediaCodecDecoder(Context context) {
        super(context);
        audioProcessor = new AudioProcessor();
        setupDecodeThread();
    }

    /**
     * Despite its name this wakes a caller blocked in waitEventTimeout; the decode thread calls it
     * once a pause or stop has been applied, or its play loop has ended for a destroy.
     */
    private void waitEvent() {
        synchronized (lock) {
            ThreadUtils.notifyLock(lock);
        }
    }

    private void waitEventTimeout(long timeout) {
        synchronized (lock) {
            ThreadUtils.waitLock(lock, timeout);
        }
    }

    protected void setupDecodeThread() {
        // The hashCode suffix gives each decoder instance its own thread name.
        String threadName = "Decode-MediaCodec-" + hashCode();
        handlerThread = new MessageThread(threadName);
        handlerThread.setCallback(new MessageThread.Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) return;
                handleEvent(msg);
            }
        });
    }

    protected VideoDecodeCore openAudioCodec() {
        VideoDecodeCore decoder = VideoDecodeCore.create(context);
        decoder.setMimePrefix(MediaFormat.MIMETYPE_AUDIO_AAC);
        decoder.setListener(this);
        sleepWhenIdle = decoder.isAsync() == false;
        return decoder;
    }

    @Override
    public void onError(VideoDecodeCore decoder, int errorCode, String info) {
        // A running play loop sees failed on its next check, stops and notifies any caller waiting
        // on lock.
        failed = true;
        playing = false;
        LogUtils.w("AudioDecoderMC", "mc audio decode error, code: " + errorCode + ", msg: " + info);
    }

    protected void sendEvent(DecodeEvent event) {
        Message message = Message.obtain();
        message.obj = event;
        message.what = event.type;
        handlerThread.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        LogUtils.w("AudioDecoderMC", "lifecycle-operation-destroy, self: " + hashCode());
        // State 6 marks destruction, so a second call returns at once.
        if (state == 6) {
            return;
        }
        state = 6;
        // Read before playing is cleared, so the bounded wait below happens only when a loop was
        // actually running.
        boolean looping = playing;
        // With failed and pendingPause set, the loop exits on its next check and every later
        // control call returns early.
        failed = true;
        playing = false;
        pendingPause = true;
        handlerThread.quit();
        // A running play loop leaves takeFrame and feedFrame before the codec and processor go.
        if (looping) {
            waitEventTimeout(200);
        }
        if (audioDecoder != null)
            audioDecoder.release();
        audioProcessor.release();
        releaseResources();
        releaseCallbacks();
    }

    @Override
    public void holdSeek(boolean hold) {
        if (failed) return;
        // Only holding has an effect: it breaks a running play loop. Releasing the hold does
        // nothing, so playback resumes only after a new start.
        if (hold) {
            markPendingPause();
        }
    }
    /**
     * Raises the flag only while the loop runs; setting it while idle would make the next PLAY
     * loop break on its first check.
     */
    private void markPendingPause() {
        if (playing) {
            pendingPause = true;
        }
    }

    @Override
    public void setDataSource(Uri dataSource) {
        // Must run before the calls that use audioDecoder and videoInfo, which are start, pause,
        // stop and seekTo.
        audioDecoder = openAudioCodec();
        audioDecoder.setDataSource(dataSource);
        videoInfo = audioDecoder.getVideoInfo();
        // On prepare failure error 106 is reported and the method returns: state is unchanged, the
        // processor is not configured and the codec is not started.
        if (!audioDecoder.prepare()) {
            reportError(106, ErrorMessages.getMessage(106));
            return;
        }
        onPrepared();
        // The processor is configured before audioDecoder.start, so it is ready before the codec
        // produces frames.
        audioProcessor.configure(audioDecoder.getAudioConfig());
        audioDecoder.start();
        state = 1;
        notifyEvent("AudioDecoderMC", 1, 0L);
    }

    private void handleEvent(Message message) {
        // After a failure every message is dropped, but waitEvent still wakes a caller blocked in
        // pause or stop.
        if (failed) {
            waitEvent();
            return;
        }

        DecodeEvent event = (DecodeEvent) message.obj;
        if (event == null) return;
        if (event.type == DecodeEvent.PLAY) {
            LogUtils.d("AudioDecoderMC", "event play");
            audioProcessor.start();
            playing = true;
            // This loop runs on the message thread, so PAUSE, STOP and SEEK messages wait in the
            // queue until it breaks.
            while (true) {
                if (failed) {
                    playing = false;
                    waitEvent();
                    break;
                }

                if (pendingPause) {
                    pendingPause = false;
                    playing = false;
                    break;
                }
                OutputBuffer buffer = audioDecoder.takeFrame();
                if (buffer == null) {
                    LogUtils.i("AudioDecoderMC", "no buffer!");
                    // A null frame within 80 ms of the duration counts as the end. With duration
                    // 10000, a null at pts 9930 ends playback (9930 >= 9920), while a null at 9900
                    // keeps polling.
                    if (currentPts >= videoInfo.duration - 80) {
                        LogUtils.w("AudioDecoderMC", "play to end!");
                        pendingPause = false;
                        playing = false;
                        break;
                    } else {
                        if (sleepWhenIdle) {
                            ThreadUtils.sleep(30);
                        }
                    }
                } else {
                    LogUtils.i("AudioDecoderMC", "buffer pts: " + buffer.getPts());
                    // currentPts is updated before feeding, so the end check compares against the
                    // last frame taken.
                    currentPts = buffer.getPts();
                    feedFrame(buffer);
                    if (sleepWhenIdle) {
                        ThreadUtils.sleep(10);
                    }
                }
            }
        }
        // PAUSE leaves the codec where it is and only pauses the processor, so a later PLAY
        // continues from the next frame.
        if (event.type == DecodeEvent.PAUSE) {
            LogUtils.d("AudioDecoderMC", "event pause");
            playing = false;
            pendingPause = false;
            audioProcessor.pause();
            waitEvent();
        }
        // STOP discards buffered audio and rewinds the codec to 0, so the next PLAY starts from
        // the beginning.
        if (event.type == DecodeEvent.STOP) {
            LogUtils.d("AudioDecoderMC", "event stop");
            playing = false;
            pendingPause = false;
            audioProcessor.flush();
            audioProcessor.clear();
            audioDecoder.seekTo(0);
            currentPts = 0;
            waitEvent();
        }

        // SEEK clears buffered audio and moves the codec but does not restart playback; playing
        // stays false until a new PLAY event.
        if (event.type == DecodeEvent.SEEK) {
            LogUtils.d("AudioDecoderMC", "event seek: " + event.time);
            playing = false;
            audioProcessor.flush();
            audioProcessor.clear();
            audioDecoder.seekTo(event.time);
            currentPts = event.time;
            // Reports the seek with its target time. No waitEvent follows, because seekTo does not
            // block on lock.
            notifyEvent("AudioDecoderMC", 7, event.time);
            if (sleepWhenIdle) {
                ThreadUtils.sleep(30);
            }
        }
    }

    private void feedFrame(OutputBuffer buffer) {
        // A frame without a data buffer is skipped.
        ByteBuffer data = buffer.getOutputBuffer();
        if (data == null) return;
        // Copies getSize bytes from the buffer's current position into a fresh array, then clears
        // the ByteBuffer so its position and limit are reset.
        byte[] output = new byte[buffer.getSize()];
        data.get(output);
        ((Buffer) data).clear();

        int start = 0;
        int end = start + buffer.getSize();
        // The passed range starts at zero, matching the copy; with size 4096 this writes bytes
        // 0 to 4096 of output.
        audioProcessor.write(output, start, end);
        // The codec buffer goes back through releaseBuffer(false) only after its bytes have been
        // copied and written.
        buffer.releaseBuffer(false);
        updatePts(buffer.getPts());
    }

    @Override
    public void pause() {
        if (failed) return;
        LogUtils.w("AudioDecoderMC", "pause");
        pendingPause = true;
        // Queued PAUSE and STOP events are dropped so only this request is handled. pendingPause
        // is set first so a running loop breaks and lets the queue run.
        handlerThread.removeMessages(DecodeEvent.PAUSE);
        handlerThread.removeMessages(DecodeEvent.STOP);
        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.PAUSE;
        sendEvent(event);
        // Blocks on lock, with a 200 ms timeout, until the PAUSE handler calls waitEvent.
        waitEventTimeout(200);
    }

    @Override
    public void seekTo(long time) {
        if (failed) return;
        markPendingPause();
        // Times outside 0 to duration are ignored, but a running loop has already been told to
        // break, so playback stops without seeking.
        if (time > videoInfo.duration || time < 0) {
            return;
        }
        LogUtils.i("AudioDecoderMC", "event seek: " + time);
        // Only the latest seek stays queued.
        handlerThread.removeMessages(DecodeEvent.SEEK);
        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.SEEK;
        event.time = time;
        sendEvent(event);
    }

    @Override
    public void setVolume(float left, float right) {
        if (audioProcessor != null)
            audioProcessor.setVolume(left, right);
    }

    @Override
    public void start() {
        LogUtils.w("AudioDecoderMC", "start");
        if (failed) return;
        // State 8 is set here, before the decode thread handles PLAY.
        state = 8;
        // A running loop is broken first so the new PLAY starts it again, and that second pass
        // calls audioProcessor.start again.
        markPendingPause();
        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.PLAY;
        sendEvent(event);
    }

    @Override
    public void stop() {
        if (failed) return;
        LogUtils.w("AudioDecoderMC", "stop");
        // Same handshake as pause: break the loop, keep only this request queued, then wait on
        // lock for the STOP handler.
        pendingPause = true;
        handlerThread.removeMessages(DecodeEvent.PAUSE);
        handlerThread.removeMessages(DecodeEvent.STOP);
        DecodeEvent event = DecodeEvent.obtain();
        event.type = DecodeEvent.STOP;
        sendEvent(event);
        waitEventTimeout(200);
    }
}
