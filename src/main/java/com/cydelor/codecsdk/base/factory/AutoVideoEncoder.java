/*
 * Wraps one video encoder from CodecFactory and switches engines when the current one fails. An
 * error while codecType is 1 sets codecType to 2, marks a switch as pending and reports code 1000.
 * The pending switch is carried out by the next encodeFrame call, which replaces the encoder with
 * a new one configured from the old parameters. Every other call is forwarded to the current
 * encoder.
 */
package com.cydelor.codecsdk.base.factory;

import android.content.Context;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.codec.VideoEncoder;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.common.utils.LogUtils;

public class AutoVideoEncoder extends VideoEncoder implements VideoEncoder.EncodeCallback {

    private VideoEncoder encoder;
    /**
     * Set on the encoder's error callback and cleared by encodeFrame; volatile so the flag crosses
     * from the error thread to the encoding thread.
     */
    private volatile boolean active;

    public AutoVideoEncoder(Context context, int codecEngineType) {
        super(context);
        codecType = codecEngineType;
        // The inner encoder exists from construction, so the null checks below only matter if
        // creation returns null.
        encoder = createEncoder();
    }

    /**
     * Uses codecType at call time, so after a fallback this builds the type-2 encoder.
     */
    private VideoEncoder createEncoder() {
        VideoEncoder newEncoder = CodecFactory.createVideoEncoder(context, codecType);
        newEncoder.setEncodeCallback(this);
        newEncoder.setErrorListener(new ErrorListener() {
            @Override
            public void onError(VideoEncoder encoder, int errorType, String errorMsg) {
                if (codecType == 1) {
                    active = true;
                    codecType = 2;

                    if (errorListener != null) {
                        String errorMessage = ErrorMessages.getMessage(1000) + ", code: " + errorType + ",msg: " + errorMsg;
                        errorListener.onError(AutoVideoEncoder.this, 1000, errorMessage);
                    }
                } else {
                    if (errorListener != null) {
                        errorListener.onError(AutoVideoEncoder.this, errorType, errorMsg);
                    }
                }
            }
        });
        return newEncoder;
    }

    @Override

    public void onEncodeError(VideoEncoder encoder, int errorType, String errorMsg) {
        // Errors from an encoder whose encode type is 1 are not passed to notifyError.
        if (encoder.getEncodeType() != 1) {
            notifyError("VideoEncoderAuto", errorType, errorMsg);
        }
    }

    @Override
    public boolean encodeFrame(VideoFrame frame) {
        if (encoder != null) {
            // The switch happens only when the current encoder reports type 1 and a failure is
            // pending; otherwise the frame is forwarded.
            if (encoder.getEncodeType() == 1 && active) {
                // 需切换编码器
                active = false;
                LogUtils.logMessage("VideoEncoderAuto", "正在转为软编码");
                VideoEncoder oldEncoder = encoder;
                // Parameters are read before release so the replacement can be configured the same
                // way.
                EncodeParam prevParam = oldEncoder.getEncodeParam();

                //主动释放旧的编码器
                oldEncoder.setEncodeCallback(null);
                // Callbacks are detached first, so errors raised while stopping the old encoder do
                // not reach this wrapper.
                oldEncoder.setErrorListener(null);
                oldEncoder.stop();
                oldEncoder.release();

                encoder = createEncoder();
                encoder.configure(prevParam);
                encoder.start();
                // The frame given to this call is not encoded; false tells the caller to submit it
                // again.
                return false;
            } else {
                encoder.encodeFrame(frame);
            }
        }
        // True is also returned when no encoder exists and nothing was encoded.
        return true;
    }

    @Override
    public void release() {
        if (encoder != null) {
            encoder.release();
        }
    }

    @Override
    public int getEncodedFrameCount() {
        return encoder != null ? encoder.getEncodedFrameCount() : 0;
    }

    @Override
    public int getEncodeType() {
        return encoder != null ? encoder.getEncodeType() : super.getEncodeType();
    }

    @Override
    public EncodeParam getEncodeParam() {
        return encoder != null ? encoder.getEncodeParam() : super.getEncodeParam();
    }

    @Override
    public void flush() {
        if (encoder != null) {
            encoder.flush();
        }
    }

    @Override
    public void stop() {
        if (encoder != null) {
            encoder.stop();
        }
    }

    @Override
    public boolean configure(EncodeParam param) {
        if (encoder != null) {
            return encoder.configure(param);
        }
        // False when no inner encoder exists.
        return false;
    }

    @Override
    public void start() {
        if (encoder != null) {
            encoder.start();
        }
    }

}
