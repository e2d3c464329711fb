/*
 * Reads frames from a video by driving an AutoVideoDecoder. start() builds and loads the decoder
 * and captures its VideoInfo. getFrameAt(), only in sync mode, seeks to the requested time,
 * resumes and returns the current frame. For format 3 texture frames, pixels are read back into a
 * byte array whose width and height are rounded down to a multiple of 8. release() destroys the
 * filter, the converter and the decoder.
 */
package com.cydelor.codecsdk.base.factory;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.callback.DecodeCallbackAdapter;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.codec.VideoFrameReader;
import com.cydelor.codecsdk.base.gl.PixelReader;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.filter.GLFilter;

class AutoVideoFrameReader extends VideoFrameReader {

    private VideoDecoder decoder;
    private GLFilter glFilter;
    /**
     * Passed to AutoVideoDecoder as its codec engine type.
     */
    private int decoderMode = 1;
    /**
     * Created lazily on the first texture read-back and reused; stop() frees only its buffer.
     */
    private PixelReader converter;

    public AutoVideoFrameReader(Context context, int frameQueueSize) {
        this(context, 1, frameQueueSize);
    }

    public AutoVideoFrameReader(Context context, int decoderMode, int frameQueueSize) {
        super(context, frameQueueSize);
        this.decoderMode = decoderMode;
    }

    private VideoDecoder createDecoder() {
        VideoDecoder decoder = new AutoVideoDecoder(context, decoderMode);
        AutoVideoDecoder videoDecoder = (AutoVideoDecoder) decoder;
        // Must be set before load(), because AutoVideoDecoder reads it while creating its inner
        // decoder.
        videoDecoder.frameQueueSize = frameFormat;

        // The reader's decoder always uses repeat, the new API, start policy 0 and a delay of 5,
        // whatever the reader itself was given.
        videoDecoder.setRepeat(true);
        videoDecoder.setUseNewApi(true);
        videoDecoder.setStartPolicy(0);
        videoDecoder.setVideoPtsInfo(videoPtsInfo);
        videoDecoder.setDecodePolicy(decodePolicy);
        videoDecoder.setDelay(5);
        // Listener errors are only logged; errors from the decode callback are forwarded through
        // notifyError.
        videoDecoder.setErrorListener(new VideoDecoder.ErrorListener() {
            @Override
            public void onError(VideoDecoder decode, int errorCode, String message) {
                LogUtils.logMessage("VideoFrameReaderAuto", "reader auto decoder error info, code: " + errorCode + ", msg: " + message);
            }
        });
        videoDecoder.setDecodeCallback(new DecodeCallbackAdapter() {
            @Override
            public void onDecodeError(VideoDecoder decoder, int errorCode, String message) {
                AutoVideoFrameReader.this.notifyError(errorCode, message);
            }
        });

        return decoder;
    }

    private void initFilter() {
        glFilter = new GLFilter();
        glFilter.init();
    }

    @Override
    public void release() {
        cancel();
        decoding = false;

        if (glFilter != null) {
            glFilter.destroy();
            glFilter = null;
        }

        if (converter != null) {
            converter.release();
            converter = null;
        }

        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    @Override
    public void pause() {
        if (decoder != null) {
            decoder.pause();
        }
    }

    @Override
    public void stop() {
        if (decoder != null) {
            decoder.stop();
        }

        if (converter != null) {
            converter.releaseBuffer();
        }
    }

    @Override
    public void start(Uri source) {
        // A second start is refused while decoding is true; it is cleared by release() or when
        // getFrameAt sees the end or a stop.
        if (decoding) {
            LogUtils.e("VideoFrameReaderAuto", "can not re-start when decoding");
            return;
        }

        stopped = false;
        decoding = true;

        // The previous decoder is released before a new one replaces it.
        if (decoder != null) {
            decoder.release();
        }
        if (glFilter != null) {
            glFilter.destroy();
            glFilter = null;
        }

        decoder = createDecoder();
        decoder.load(source);

        // Read right after load, so it reflects whatever the decoder reports for the new source.
        videoInfo = decoder.getVideoInfo();

        prepare();
        frameCache.clear();
        // The GL filter is only set up outside sync mode; getFrameAt does not use it.
        if (!syncMode) {
            initFilter();
        }
    }

    @Override
    public VideoFrame getFrameAt(long targetTimeUs) {
        // Returns null when not in sync mode, before start(), after the end of the stream, or once
        // stopped.
        if (!syncMode || decoder == null || decoder.isFinished() || stopped) {
            return null;
        }

        // Seek then resume, so the current frame is taken after moving to the target time.
        decoder.seek(targetTimeUs);
        decoder.resume();

        VideoFrame bean = decoder.getCurrentFrame();
        if (bean != null && frameFormat == 3 && bean.isTexture()) {
            VideoInfo info = this.videoInfo;
            // Sizes are rounded down to a multiple of 8, e.g. 1080x1922 becomes 1080x1920 because
            // 1922/8 is 240 in integer division and 240*8 is 1920.
            int alignWidth = (info.width / 8) * 8;
            int alignHeight = (info.height / 8) * 8;
            if (converter == null) {
                converter = new PixelReader();
            }
            byte[] yuv = converter.readBytes(bean.getTextureId(), alignWidth, alignHeight);
            // The read-back frame keeps the original timestamp and duration and is marked valid.
            VideoFrame newBean = new VideoFrame(alignWidth, alignHeight, 3);
            newBean.setTimestamp(bean.getTimestamp());
            newBean.setDuration(bean.getDuration());
            newBean.setData(yuv);
            newBean.setValid(true);
            bean = newBean;
        }

        // Checked again after the read so the frame is still returned while decoding is marked
        // finished.
        if (decoder.isFinished() || stopped) {
            decoding = false;
        }

        return bean;
    }

    @Override
    public void setStartFrame(int startFrame) {
        if (decoder != null) {
            decoder.setStartFrame(startFrame);
        }
    }

}
