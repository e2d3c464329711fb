/*
 * Runs a video decoder in callback mode: DecodeCore reports free input buffers and filled output
 * buffers through the DecodeListener methods. Input indices are posted to a dedicated
 * MessageLooper thread, which fills them from inputFeeder, while output buffers are pushed into
 * frameQueue on the callback thread. The lock serializes those two paths with seekTo, so a flush
 * never overlaps an enqueue or a queued output. The started flag gates both paths: prepare sets
 * it, seekTo clears it and re-arms it through the codec after flushing, and release sets released
 * so later input callbacks return early.
 */
package com.cydelor.codecsdk.mediacodec.decode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Message;

import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.thread.MessageLooper;
import com.cydelor.codecsdk.mediacodec.decoder2.DecodeCore;
import com.cydelor.common.utils.LogUtils;

class AsyncVideoDecodeCore extends VideoDecodeCore implements DecodeCore.DecodeListener {

    /**
     * Zero-length array used only as a monitor, shared by seekTo, handleInputBuffer and
     * handleOutputBuffer.
     */
    private final byte[] lock = new byte[0];
    private MessageLooper messageLoop;
    private static final int CMD_INPUT = 1000;
    /**
     * Read on callback threads and written by prepare and by the runnable posted in seekTo, hence
     * volatile.
     */
    private volatile boolean started = false;

    AsyncVideoDecodeCore(Context context) {
        super(context);
        codec = DecodeCore.create(appContext, true);
        codec.setListener(this);
        initMessageLoop();
    }

    @Override
    public boolean prepare() {
        if (!source.isReady()) {
            return false;
        }
        try {
            // Set before init and start, so buffers reported as soon as the codec starts are
            // accepted instead of being logged as not started.
            started = true;
            MediaFormat mediaFormat = source.getFormat();
            codec.init(mediaFormat);
            codec.start();
        } catch (Exception e) {
            // A failed init or start marks the core released, so prepare returns false and
            // isDecodeExit reports true.
            released = true;
            notifyError(104, ErrorMessages.getMessage(104));
        }
        return !released;
    }

    @Override
    public void onOutputBuffer(int bufferId, MediaCodec.BufferInfo bufferInfo) {
        MediaCodec mediaCodec = codec.getCodec();
        if (mediaCodec == null) {
            return;
        }
        synchronized (lock) {
            // Output arriving while a seek has cleared started is only logged and never queued.
            if (started) {
                handleOutputBuffer(bufferId, bufferInfo);
            } else {
                LogUtils.w("VideoDecodeCoreMCAsync", "onOutputBufferAvailable, not start!");
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        notifyError(code, msg);
    }

    @Override
    public void onInputBuffer(int bufferId) {
        if (released) {
            return;
        }
        if (codec.getCodec() == null) {
            return;
        }
        if (started) {
            // The index is handed to the looper thread, where the feeder fills it, instead of
            // being filled in this callback.
            postInputBuffer(bufferId);
        } else {
            LogUtils.w("VideoDecodeCoreMCAsync", "onInputBufferAvailable, not start!");
        }
    }

    @Override
    public void release() {
        // Set first so input callbacks racing with teardown return before posting.
        released = true;
        codec.quit();
        // Pending input messages are dropped before the loop quits, so no buffer is filled after
        // the codec is released below.
        messageLoop.removeMessages(CMD_INPUT);
        messageLoop.quit();
        inputFeeder.stop();
        codec.release();
        frameQueue.flush();
        source.release();
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public void setDataSource(Uri sourceUri) {
        source.setDataSource(sourceUri, mimePrefix);
        // An unreadable source marks the core released before prepare is ever called.
        released = !source.isReady();
    }

    @Override
    public void seekTo(long seekTime) {
        if (!canSeek() || seekTime < 0) {
            return;
        }
        synchronized (lock) {
            try {
                // Cleared under the lock, so output from before the flush is not queued and no new
                // input is posted.
                started = false;
                codec.flush();
                frameQueue.flush(); // clear oldFrame
                // Both ends of the tracked pts range restart at the seek target.
                frameQueue.updatePts(seekTime, seekTime); // update time
                frameQueue.setEos(false);
                inputFeeder.seekTo(seekTime);
                // Posted after the flush, so decoding resumes only when the codec runs this
                // runnable.
                codec.post(new Runnable() { // start decoding
                    @Override
                    public void run() {
                        started = true;
                    }
                });
            } catch (Exception e) {
                LogUtils.w("VideoDecodeCoreMCAsync", "seekTo: " + e.toString());
            }
        }
    }

    private void initMessageLoop() {
        messageLoop = new MessageLooper("decode-BufferEnqueuer");
        messageLoop.setCallback(new MessageLooper.Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                dispatchMessage(msg);
            }
        });
    }

    private void dispatchMessage(Message message) {
        switch (message.what) {
            case CMD_INPUT:
                int bufferId = message.arg1;
                // A pending index is skipped once the codec is gone, since it no longer refers to
                // a live buffer.
                if (codec.getCodec() != null) {
                    handleInputBuffer(bufferId);
                }
                break;
        }
    }

    private void postInputBuffer(int bufferId) {
        Message msg = messageLoop.obtainMessage();
        msg.what = CMD_INPUT;
        msg.arg1 = bufferId;
        messageLoop.sendMessage(msg);
    }

    private void handleInputBuffer(int bufferId) {
        synchronized (lock) {
            try {
                MediaCodec mediaCodec = codec.getCodec();
                inputFeeder.enqueueInput(mediaCodec, bufferId);
            } catch (Exception e) {
                LogUtils.w("VideoDecodeCoreMCAsync", "handleInputBuffer: " + e.toString());
            }
        }
    }

    private void handleOutputBuffer(int bufferId, MediaCodec.BufferInfo bufferInfo) {
        synchronized (lock) {
            try {
                MediaCodec mediaCodec = codec.getCodec();
                frameQueue.queueOutputBuffer(mediaCodec, bufferId, bufferInfo);
            } catch (Exception e) {
                LogUtils.w("VideoDecodeCoreMCAsync", "handleOutputBuffer: " + e.toString());
            }
        }
    }

}
