/*
 * Base for the decode cores: holds the codec, its formats, the output surface and the listener,
 * and provides codec creation, default format tweaks, flush and teardown. Subclasses decide how
 * buffers are pulled: by callbacks, by polling threads or by the caller itself.
 */
package com.cydelor.codecsdk.mediacodec.decoder2;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.cydelor.codecsdk.base.util.DeviceUtils;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.common.utils.LogUtils;

import java.io.IOException;

/**
 * @desc decode core for mediacodec, either async(2 thread) and sync(call 1 thread) mode
 **/
public abstract class DecodeCore {
    protected Context context;
    protected MediaFormat inputFormat;
    /**
     * Updated by subclasses when the codec reports a new output format.
     */
    protected MediaFormat outputFormat;
    protected MediaCodec codec;
    protected DecodeListener listener;
    protected Surface surface;

    /**
     * Receives codec indices as they become available; calls arrive on whatever thread the
     * subclass uses, such as a looper thread.
     */
    public interface DecodeListener {
        void onError(int code, String msg);

        void onInputBuffer(int idx);

        void onOutputBuffer(int idx, BufferInfo info);
    }

    DecodeCore(Context context) {
        this.context = context;
    }

    public static DecodeCore create(Context context, boolean async) {
        // Async mode uses callbacks from API 21 on; older devices, and any non-async request, get
        // two polling threads.
        if (async) {
            if (Build.VERSION.SDK_INT >= 21) {
                return new CallbackDecodeCore(context);
            }
            return new PollingDecodeCore(context);
        }
        return new PollingDecodeCore(context);
    }

    public static DecodeCore createSync(Context context) {
        return new SyncDecodeCore(context);
    }

    protected void createCodecByType(String mime) throws IOException {
        this.codec = MediaCodec.createDecoderByType(mime);
    }

    protected void applyDefaultFormat() {
        // Writes into inputFormat in place, so the change is seen by the configure call that
        // follows in start.
        boolean needsSmallSize = DeviceUtils.needsSmallSize(context);
        if (needsSmallSize) {
            inputFormat.setInteger(MediaFormat.KEY_WIDTH, 300);
            inputFormat.setInteger(MediaFormat.KEY_HEIGHT, 300);
        }

        inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 1);
    }

    public void flush() {
        if (codec != null) {
            try {
                // Exceptions are logged, not thrown.
                codec.flush();
            } catch (Exception e) {
                LogUtils.warn("BufferAvailableCallback", "flush exception: " + e.getMessage());
            }
        }
    }

    public abstract void init(MediaFormat format) throws IOException;

    public boolean hasCodec() {
        return null != codec;
    }

    public MediaCodec getCodec() {
        return codec;
    }

    public void releaseCodec() {
        if (codec != null) {
            try {
                // flush and stop share one try, so a failing flush skips stop, while release has
                // its own try and is always attempted. The codec field is left set, so hasCodec
                // stays true afterwards.
                codec.flush();
                codec.stop();
            } catch (Throwable throwable) {
                LogUtils.warn("BufferAvailableCallback", "releaseMediaCodec stop exception: " + throwable.toString());
            }
            try {
                codec.release();
            } catch (Throwable throwable) {
                LogUtils.warn("BufferAvailableCallback", "releaseMediaCodec release exception: " + throwable.toString());
            }
        }
    }

    public void setListener(DecodeListener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public abstract void start() throws MediaCodecConfigException;

    public abstract void release();

    public abstract void quit();

    // subclasses either post the task to their handler thread or run it directly
    public void post(Runnable task) {

    }
}
