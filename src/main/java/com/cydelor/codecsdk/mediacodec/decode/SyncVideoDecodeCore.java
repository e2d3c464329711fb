/*
 * Runs the decoder synchronously on the caller's thread: decoding happens only when a caller asks
 * for frames. prepare starts the codec and runs five decode steps to prime frameQueue; takeFrame,
 * getFrame, flush and seekTo then call refillCache, which runs frameBatch more steps whenever the
 * queue is empty. Each step, in decodeOnce, offers one input buffer to inputFeeder and polls one
 * output buffer into frameQueue.
 */
package com.cydelor.codecsdk.mediacodec.decode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;

import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.codecsdk.mediacodec.decoder2.DecodeCore;
import com.cydelor.common.utils.LogUtils;

class SyncVideoDecodeCore extends VideoDecodeCore {
    /**
     * Last format reported by INFO_OUTPUT_FORMAT_CHANGED; it is only stored here.
     */
    private MediaFormat outputFormat;

    SyncVideoDecodeCore(Context context) {
        super(context);
        codec = DecodeCore.createSync(context);
    }

    @Override
    public boolean prepare() {
        if (!source.isReady()) {
            return false;
        }

        try {
            MediaFormat mediaFormat = source.getFormat();
            codec.init(mediaFormat);
            codec.start();
            // Five steps, not necessarily five frames, since a step may dequeue no output.
            decodeFrames(5);
        } catch (Exception e) {
            // Failure marks the core released, so prepare returns false.
            released = true;
            notifyError(104, ErrorMessages.getMessage(104));
        }

        return !released;
    }

    @Override
    public void flush() {
        super.flush();
        refillCache();
    }

    @Override
    public OutputBuffer takeFrame() {
        OutputBuffer buffer = frameQueue.poll();
        // Runs after the poll, so a new batch is decoded only when this poll left the queue empty.
        refillCache();
        return buffer;
    }

    @Override
    public void release() {
        released = true;
        codec.quit();
        inputFeeder.stop();
        codec.release();
        frameQueue.flush();
        source.release();
    }

    @Override
    public OutputBuffer getFrame(long seekTime, int seekMode) {
        OutputBuffer buffer = frameQueue.take(seekTime, seekMode);
        refillCache();
        return buffer;
    }

    @Override
    public void setDataSource(Uri sourceUri) {
        source.setDataSource(sourceUri, mimePrefix);
        released = !source.isReady();
    }

    @Override
    public void seekTo(long seekTime) {
        if (!canSeek() || seekTime < 0) {
            return;
        }

        try {
            codec.flush();
            frameQueue.flush();
            frameQueue.updatePts(seekTime, seekTime); //update time
            frameQueue.setEos(false);
            inputFeeder.seekTo(seekTime);
            //start decode
            refillCache();
        } catch (Exception e) {
            LogUtils.w("VideoDecodeCoreMCSync", "seekTo: " + e.toString());
        }
    }

    private void refillCache() {
        if (frameQueue.size() <= 0) {
            // Only an empty queue triggers a batch; a non-empty one is left alone.
            decodeFrames(frameBatch);
        }
    }

    private void decodeFrames(int nb) {
        try {
            for (int i = 0; i < nb; ++i) {
                // Checked before every step so the batch stops once the core is released.
                if (released) {
                    return;
                }
                decodeOnce();
            }
            LogUtils.d("VideoDecodeCoreMCSync", "decodeFrame finish, count: " + nb + ", cached size: " + frameQueue.size());
        } catch (Exception e) {
            // An exception ends the batch early and is only logged.
            LogUtils.w("VideoDecodeCoreMCSync", e.toString());
        }
    }

    private void decodeOnce() {
        MediaCodec mediaCodec = codec.getCodec();

        //input
        long timeout = 2000L;
        // The 2000 µs timeout means each dequeue waits at most 2 ms.
        int inputIndex = mediaCodec.dequeueInputBuffer(timeout);
        if (inputIndex >= 0) {
            inputFeeder.enqueueInput(mediaCodec, inputIndex);
        } else {
            LogUtils.d("VideoDecodeCoreMCSync", "input buffer not available " + inputIndex);
        }

        //output
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, timeout);
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            LogUtils.i("VideoDecodeCoreMCSync", "no output from decoder available");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            LogUtils.i("VideoDecodeCoreMCSync", "decoder output buffers changed");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            outputFormat = mediaCodec.getOutputFormat();
            LogUtils.i("VideoDecodeCoreMCSync", "decoder output format changed: " + outputFormat);
        } else {
            // Any non-negative index is a decoded buffer, handed to frameQueue along with its
            // info.
            frameQueue.queueOutputBuffer(mediaCodec, outputIndex, bufferInfo);
        }

        // no output this round: wait briefly before the next attempt
        if (outputIndex < 0 && !frameQueue.isEmpty() && frameQueue.isFull()) {
            // Sleeps 4 ms only when no buffer was dequeued and the queue both holds frames and is
            // full.
            ThreadUtils.sleep(4L);
        }
    }
}
