/*
 * Reads frames of a video at a list of requested timestamps, decoding with MediaCodec through
 * MediaCodecVideoDecoder and copying each matching output image into a byte-array VideoFrame.
 * startReading builds the decoder, reads the video info, creates the codec and, unless deferInit
 * is set, a HandlerQueue whose callback runs readFrames when it receives a message with code 2.
 * readFrames walks allTimestamps in order and decodes forward until a frame's decode time lies
 * within half a frame interval of the target. It then hands each result, or null, to the listener.
 * release stops reading, quits the queue and frees the decoder and the timestamp state.
 */
package com.cydelor.codecsdk.mediacodec.decoder;

import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.Message;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.monitor.DecodeMonitor;
import com.cydelor.codecsdk.base.thread.HandlerQueue;
import com.cydelor.codecsdk.base.util.ImageUtils;
import com.cydelor.codecsdk.mediacodec.decode.MediaCodecVideoDecoder;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecExtractException;
import com.cydelor.common.utils.LogUtils;

final class ByteBufferFrameReader extends MediaCodecReader {

    /**
     * One frame object reused for every result. It is created on the first successful conversion,
     * and each later conversion replaces its data, pts and rotation, so listeners always receive
     * the same instance.
     */
    private VideoFrame outputFrame;
    /**
     * Created by startReading only when deferInit is false; release quits it and clears the
     * reference.
     */
    private HandlerQueue handler;

    public ByteBufferFrameReader(Context context, int cacheMinSize) {
        super(context, cacheMinSize);
        decodeThread = DecodeMonitor.create("Decode-MediaCodec");
        decodeThread.attach(this);
        decodeThread.setTag("reader-B");
    }

    private void createHandler() {
        // hashCode is appended so that each reader instance gets a distinctly named queue.
        handler = new HandlerQueue("handlerQueue-VideoFrameReaderB" + "-" + hashCode());
        handler.setCallback(new HandlerQueue.Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (null == msg) {
                    return;
                }

                int what = msg.what;
                // Only message code 2 is acted on, and it runs one full pass of readFrames.
                if (what == 2) {
                    readFrames();
                }
            }
        });
    }

    /**
     * 出队帧
     */
    private MediaCodecVideoDecoder.FrameResult dequeueFrame() throws MediaCodecExtractException {
        // When simulateCrash is set, checkTestCrash runs before every decode call.
        if (simulateCrash) {
            checkTestCrash();
        }
        // A null result means no frame came out this round; readFrames then re-checks its stop
        // conditions and tries again.
        return extractor.decodeFrame();
    }

    /**
     * Copies the codec output image at index into outputFrame and stamps it with pts and the video
     * rotation. Returns null if no image bytes were obtained or if any exception was thrown.
     */
    private VideoFrame convertOutputBuffer(MediaCodec mediaCodec, int index, long pts) {
        try {
            long start = System.currentTimeMillis();
            byte[] yuvData = null;
            // getOutputImage exists only from API 21, so on older devices yuvData stays null and
            // the method returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Image outputImage = mediaCodec.getOutputImage(index);

                if (outputImage != null) {
                    yuvData = ImageUtils.getImageData(outputImage);
                    // The image is closed only after its bytes have been copied out.
                    outputImage.close();
                }
            }

            if (yuvData != null) {
                if (outputFrame == null) {
                    outputFrame = new VideoFrame(videoInfo.width, videoInfo.height, 3);
                }
                outputFrame.setRotation(videoInfo.rotation);
                outputFrame.setPts(pts);
                outputFrame.setData(yuvData);
                outputFrame.setValid(true);
                LogUtils.info("VideoFrameReaderB", "byteBuffer to nv21, cost time:" + (System.currentTimeMillis() - start));
                return outputFrame;
            }
        } catch (Exception e) {
            LogUtils.logException("VideoFrameReaderB", e);
        }
        return null;
    }

    private void readFrames() {
        try {
            // Frame interval in ms. For example, 25 fps gives 40 ms, so a decoded frame matches a
            // target when it lies within 20 ms on either side.
            float deltaTime = 1000f / videoInfo.frameRate;
            // Starting far below any target means that, at normal frame rates, the first target
            // neither reuses a frame nor counts as found.
            long lastResultTime = -1000L;
            VideoFrame resultFrame;
            prepareTexture();
            // The size is read once, so the pass covers the list as it stood on entry.
            int size = allTimestamps.size();
            for (int i = 0; i < size; i++) {
                if (extractor == null) {
                    return;
                }
                // On cancel, finish or stop, the pending set is emptied and the pass ends.
                if (cancelled || extractor.isFinished() || extractor.isStopped()) {
                    pendingTimestamps.clear();
                    break;
                }
                // A reset request refills the pending set from the full list and forgets the last
                // decoded time.
                if (resetTimestamps) {
                    pendingTimestamps.clear();
                    pendingTimestamps.addAll(allTimestamps);
                    resetTimestamps = false;
                    i = 0;
                    lastResultTime = -1000L;
                }

                long targetTime = allTimestamps.get(i);
                long delta = lastResultTime - targetTime;
                float absTime = Math.abs(delta);
                boolean found = absTime <= deltaTime / 2;
                boolean end = cancelled || extractor.isFinished() || extractor.isStopped();
                // Decoding only moves forward, so a previous frame that is already past the target
                // is reused. Example: with deltaTime 40, a last time of 120 and a target of 80,
                // delta is 40 > 20, so no decode happens.
                if (delta > deltaTime / 2) {
                    // 上一帧时间已超过目标时间，复用上一帧
                    resultFrame = outputFrame;
                } else {
                    MediaCodecVideoDecoder.FrameResult buffer = null;
                    // 终止条件:已经找到帧 || 播放结束 || 取消
                    while (!end && !found) {
                        buffer = dequeueFrame();
                        // 可能遇到结尾或发生取消
                        if (buffer != null) {
                            lastResultTime = buffer.decodeTime;
                            found = Math.abs(lastResultTime - targetTime) <= deltaTime / 2;
                            if (!found && buffer != null) {
                                extractor.releaseOutput(buffer.bufferIndex);
                                buffer = null;
                            }
                        }
                        end = cancelled || extractor.isFinished() || extractor.isStopped();
                    }
                    // This is recomputed because the loop can exit through the end condition,
                    // leaving lastResultTime from an earlier iteration.
                    found = Math.abs(lastResultTime - targetTime) <= deltaTime / 2;
                    if (buffer != null) {
                        if (found) {
                            // Once the decoder has finished, the previous frame is returned
                            // instead of converting this buffer.
                            if (extractor.isFinished()) {
                                resultFrame = outputFrame;
                            } else {
                                resultFrame = convertOutputBuffer(buffer.codec, buffer.bufferIndex, buffer.decodeTime);
                            }
                        } else {
                            resultFrame = null;
                        }
                        // The matched buffer goes back to the codec after conversion, because its
                        // bytes have already been copied into outputFrame.
                        extractor.releaseOutput(buffer.bufferIndex);
                    } else if (found) {
                        // The last decoded frame already matches this target, so it is reused.
                        resultFrame = outputFrame;
                    } else {
                        resultFrame = null;
                    }
                }
                // The target leaves the pending set whether or not a frame was found for it.
                pendingTimestamps.remove(targetTime);
                if (listener != null) {
                    // resultFrame may be null when no decoded frame matched this target.
                    listener.onFrameRead(this, resultFrame);
                }
            }
            // After a full pass the decoder is freed and decoding is cleared, so startReading can
            // run again.
            extractor.release();
            extractor = null;
            decoding = false;
        } catch (MediaCodecExtractException e) {
            pendingTimestamps.clear();
            extractor.release();
            extractor = null;
            decoding = false;
            // Any decode failure ends the pass with error 102, after the pending set is cleared
            // and the decoder is released.
            notifyError(
                    102, ErrorMessages.getMessage(102));
        }
    }



    @Override
    public void release() {
        // Reading is stopped before the queue and the decoder are torn down.
        stopReading();

        if (handler != null) {
            handler.quit();
            handler = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        clearTimestamps();
        resetReader();

        decoding = false;
        LogUtils.info("VideoFrameReaderB", "lifecycle-VideoFrameReaderB-release");
    }

    @Override
    public void startReading(Uri videoUri) {
        // A second start while decoding is ignored and logged.
        if (decoding) {
            LogUtils.error("VideoFrameReaderB", "can not re-start when decoding");
            return;
        }

        cancelled = false;
        decoding = true;

        extractor = MediaCodecVideoDecoder.create(context);
        extractor.setDataSource(videoUri);
        videoInfo = extractor.getVideoInfo();
        onVideoInfoReady();
        if (!extractor.isValid()) {
            // An invalid source reports error 103, and setup still continues to the codec step.
            notifyError(
                    103, ErrorMessages.getMessage(103));
        }
        onExtractorReady();
        try {
            extractor.createCodec();
        } catch (MediaCodecConfigException e) {
            // A codec configuration failure is reported as error 104.
            notifyError(
                    104, ErrorMessages.getMessage(104));
        }
        if(!deferInit){
            createHandler();
        }
    }
}
