/*
 * Runs a MediaCodec in callback mode and forwards its input, output and error events to the
 * DecodeListener. A MessageLooper thread serves two roles: it carries tasks sent by post and,
 * below API 23, by init, and on API 23 and above it receives the codec callbacks. The expected
 * order is init, then setListener and setSurface, then start, and finally release, which quits the
 * thread and frees the codec.
 */
package com.cydelor.codecsdk.mediacodec.decoder2;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Message;

import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.thread.MessageLooper;
import com.cydelor.codecsdk.base.thread.MessageLooper.Callback;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.common.utils.LogUtils;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CallbackDecodeCore extends DecodeCore {
    /**
     * Together with configured, lets init wait for codec creation on the handler thread below API
     * 23.
     */
    private final byte[] lock = new byte[0];
    private volatile boolean configured = false;
    private final CodecCallback callback;
    private final MessageLooper handler;

    private void handleCallbackMessage(Message message) {
        int what = message.what;
        // Code -1000 runs the attached task as is, with no codec call.
        if (what == -1000) {
            Runnable task = (Runnable) message.obj;
            if (task != null) {
                task.run();
            }
        }

        if (what == -1001) {
            try {
                // After flush, a codec in callback mode delivers no more buffers until start is
                // called again, so the task runs only once the codec is running; any failure, from
                // start or the task, is reported as code 105.
                codec.start();
                Runnable task = (Runnable) message.obj;
                if (task != null) {
                    task.run();
                }
            } catch (Exception e) {
                // onError;
                if (listener != null) {
                    String str = ErrorMessages.getMessage(105) + "::" + e.toString();
                    listener.onError(105, str);
                }
            }
        }
    }

    private class CodecCallback extends MediaCodec.Callback {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int inputBufferId) {
            // The listener is copied to a local so a concurrent setListener cannot change it
            // between the null check and the call.
            DecodeListener listener = CallbackDecodeCore.this.listener;
            if (listener != null) {
                listener.onInputBuffer(inputBufferId);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int outputBufferId, BufferInfo info) {
            DecodeListener listener = CallbackDecodeCore.this.listener;
            if (listener != null) {
                listener.onOutputBuffer(outputBufferId, info);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            if (CallbackDecodeCore.this.listener != null) {
                String str = ErrorMessages.getMessage(105) + "::" + e.toString();
                CallbackDecodeCore.this.listener.onError(105, str);
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // Stored for later readers of outputFormat; nothing else reacts to the change here.
            outputFormat = format;
            LogUtils.warn("AsyncMediaCodecImplCB", "async decode; format changed: " + format.toString());
        }
    }

    CallbackDecodeCore(Context context) {
        super(context);
        this.callback = new CodecCallback();
        this.handler = new MessageLooper("decode-core-callback");

        this.handler.setCallback(new Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                CallbackDecodeCore.this.handleCallbackMessage(msg);
            }
        });
    }

    @Override
    public void init(final MediaFormat format) throws IOException {
        this.inputFormat = format;
        final String mime = inputFormat.getString(MediaFormat.KEY_MIME);
        // below API 23 the codec is created on the handler thread; wait until that is done
        if (Build.VERSION.SDK_INT >= 23) {
            createCodecByType(mime);
        } else {
            // The flag is checked under the lock before each wait, so a task that already finished
            // does not leave init blocked forever.
            this.configured = false;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        createCodecByType(mime);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Set even when creation threw, so init returns either way; hasCodec then
                    // tells whether a codec exists.
                    configured = true;
                    synchronized (lock) {
                        ThreadUtils.notifyLock(lock);
                    }
                }
            };
            Message msg = handler.obtainMessage();
            msg.what = -1000;
            msg.obj = runnable;
            handler.sendMessage(msg);
            synchronized (lock) {
                while (!configured) {
                    ThreadUtils.waitLock(lock, 0);
                }
            }
        }
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // setCallback has to come before configure. With a handler the callbacks run on
                // the looper thread; without one they go to the looper of the thread that created
                // the codec, which below API 23 is that same thread because init built it there.
                codec.setCallback(callback, handler.getHandler());
            } else {
                codec.setCallback(callback);
            }
            applyDefaultFormat();
            // surface may be null, in which case decoded output stays in byte buffers.
            codec.configure(inputFormat, surface, null, 0);
            codec.start();
        } catch (Exception e) {
            throw new MediaCodecConfigException(e.toString());
        }
    }

    @Override
    public void release() {
        // The looper stops before the codec is released.
        handler.quit();
        releaseCodec();
    }


    // post task to handle thread
    @Override
    public void post(Runnable task) {
        // Tasks run in send order on the looper thread, each after a codec.start.
        Message msg = handler.obtainMessage();
        msg.what = -1001;
        msg.obj = task;
        handler.sendMessage(msg);
    }

    @Override
    public void quit() {
    }
}
