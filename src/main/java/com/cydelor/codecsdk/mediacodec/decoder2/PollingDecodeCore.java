/*
 * Drives a MediaCodec in synchronous mode from two MessageLooper threads, one dequeuing input
 * buffers and one dequeuing output buffers, and hands each index to the DecodeListener. start
 * configures and starts the codec, then posts one message to each looper, starting a loop that
 * keeps that thread busy until its stop flag is set or an exception occurs. quit sets both flags
 * and stops the loopers, while release only frees the codec, so quit is expected first; otherwise
 * the loops hit a released codec and report code 105.
 */
package com.cydelor.codecsdk.mediacodec.decoder2;

import android.content.Context;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Message;

import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.thread.MessageLooper;
import com.cydelor.codecsdk.base.thread.MessageLooper.Callback;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.common.utils.LogUtils;

import java.io.IOException;

class PollingDecodeCore extends DecodeCore {
    private final MessageLooper inputHandler;
    private final MessageLooper outputHandler;
    /**
     * Volatile because quit writes them from another thread while the loops read them on each
     * pass.
     */
    private volatile boolean inputStopped = false;
    private volatile boolean outputStopped = false;

    // -2000 starts the input loop, -3000 the output loop
    private void startPolling() {
        inputHandler.sendEmptyMessage(-2000);
        outputHandler.sendEmptyMessage(-3000);
    }

    /**
     * Both loopers share this dispatcher; each only ever receives its own code.
     */
    private void handleMessage(Message message) {
        int what = message.what;
        if (what == -2000) {
            inputLoop();
        }

        if (what == -3000) {
            outputLoop();
        }
    }

    private void inputLoop() {
        // Runs until quit sets the flag; an exception (a released codec or one in an error state)
        // ends the loop and reaches the listener as an error.
        while (!inputStopped) {
            try {
                // Waits up to 1000 microseconds for a free input buffer; when none is free the
                // thread also sleeps 5 ms before trying again.
                int index = codec.dequeueInputBuffer(1000L);
                boolean available = index >= 0;
                LogUtils.debug("AsyncMediaCodecImpl", "inputBufferIndex: " + index);
                if (available) {
                    notifyInputAvailable(index);
                } else {
                    ThreadUtils.sleep(5L);
                }
            } catch (Exception e) {
                LogUtils.error("AsyncMediaCodecImpl", e.toString());
                // The flag is set before reporting, so the loop ends after this pass instead of
                // repeating the error.
                inputStopped = true;
                notifyError(e);
            }
        }
    }

    private void notifyError(Exception e) {
        DecodeListener listener = this.listener;
        if (listener != null) {
            listener.onError(105, ErrorMessages.getMessage(105) + "::" + e.toString());
        }
    }

    private void outputLoop() {
        while (!outputStopped) {
            try {
                // A fresh BufferInfo per call, so each one handed to the listener can be kept, for
                // example by an OutputBuffer, without being overwritten by the next dequeue.
                BufferInfo info = new BufferInfo();
                int index = codec.dequeueOutputBuffer(info, 1000L);
                boolean available = true;
                // -1, -3 and -2 are MediaCodec's try-again-later, output-buffers-changed and
                // output-format-changed codes; none of them carries a buffer index.
                if (index == -1) {
                    available = false;
                    LogUtils.info("AsyncMediaCodecImpl", "no output from decoder available");
                } else if (index == -3) {
                    available = false;
                    LogUtils.info("AsyncMediaCodecImpl", "decoder output buffers changed");
                } else if (index == -2) {
                    available = false;
                    this.outputFormat = codec.getOutputFormat();
                    LogUtils.info("AsyncMediaCodecImpl", "decoder output format changed: " + this.outputFormat);
                }

                LogUtils.debug("AsyncMediaCodecImpl", "outputBufferIndex: " + index);

                if (available) {
                    // Any other value is a real output index, which the listener must release back
                    // to the codec.
                    notifyOutputAvailable(index, info);
                } else {
                    ThreadUtils.sleep(5L);
                }
            } catch (Exception e) {
                LogUtils.error("AsyncMediaCodecImpl", e.toString());
                outputStopped = true;
                notifyError(e);
            }
        }
    }

    PollingDecodeCore(Context context) {
        super(context);
        this.inputHandler = new MessageLooper("decode-core-inputBuffer");
        this.inputHandler.setCallback(new Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                PollingDecodeCore.this.handleMessage(msg);
            }
        });
        this.outputHandler = new MessageLooper("decode-core-outputBuffer");
        this.outputHandler.setCallback(new Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                PollingDecodeCore.this.handleMessage(msg);
            }
        });
    }

    @Override
    public void init(MediaFormat format) throws IOException {
        this.inputFormat = format;
        String mime = inputFormat.getString(MediaFormat.KEY_MIME);
        createCodecByType(mime);
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            applyDefaultFormat();
            codec.configure(inputFormat, surface, null, 0);
            codec.start();
        } catch (Exception e) {
            throw new MediaCodecConfigException(e.toString());
        }

        startPolling();
    }

    @Override
    public void post(Runnable task) {
        // Runs the task at once on the calling thread, since this core has no task queue of its
        // own.
        if (task != null) {
            task.run();
        }
    }

    public void notifyInputAvailable(int index) {
        DecodeListener listener = this.listener;
        if (listener != null) {
            listener.onInputBuffer(index);
        }
    }

    public void notifyOutputAvailable(int index, BufferInfo info) {
        DecodeListener listener = this.listener;
        if (listener != null) {
            listener.onOutputBuffer(index, info);
        }
    }

    @Override
    public void release() {
        // Leaves both loopers running; quit stops them.
        releaseCodec();
    }

    /**
     * Both loopers are quit; each loop exits through its flag once its current dequeue returns.
     */
    @Override
    public void quit() {
        this.inputStopped = true;
        this.outputStopped = true;
        inputHandler.quit();
        outputHandler.quit();
    }
}
