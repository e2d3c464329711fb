package com.cydelor.codecsdk.mediacodec.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.debug.DebugTag;
import com.cydelor.codecsdk.base.error.ErrorMessages;
import com.cydelor.codecsdk.base.gl.PixelReader;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.common.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * H.264 encoder over MediaCodec writing an MP4 through MediaMuxer. It takes NV21 frames
 * (formats 3, 4 and 7) and texture frames (2, 6), which it reads back to NV21 on the caller's GL
 * thread, stamps each with frameCount / videoRate seconds, and finishes the file on stop.
 */
public final class VideoEncoder extends com.cydelor.codecsdk.base.codec.VideoEncoder {

    private static final String TAG = "VideoEncodeMC";
    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private int width;
    private int height;
    private int frameRate;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private PixelReader pixelReader;

    public VideoEncoder(Context context) {
        super(context);
        codecType = 1;
        debugTag = DebugTag.create("Encode-MediaCodec", "保存");
    }

    @Override
    public boolean startEncode(EncodeParam param) {
        prepareStart();
        if (param == null || TextUtils.isEmpty(param.savePath)) {
            return false;
        }
        // Status 400 marks a running encode, so a second start is refused.
        if (status == 400) {
            LogUtils.debug(TAG, "encode is already working!");
            return false;
        }
        currentParam = param;
        // The codec wants even sizes; odd ones lose their last row or column.
        width = param.srcWidth & ~1;
        height = param.srcHeight & ~1;
        // A zero or negative rate falls back to 25 fps, which also keeps the pts division from
        // dividing by zero.
        frameRate = param.videoRate > 0 ? param.videoRate : 25;
        if (!FileUtil.parentDirExists(param.savePath)) {
            FileUtil.createParentDir(param.savePath);
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Semi-planar 420 is NV12 order, which is why putNv12 swaps the chroma bytes.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // 4 bits per pixel per second. For example, 1280x720 gives 3,686,400 bps.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // One key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(param.savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Rotation is only a hint stored in the MP4. The encoded pixels keep their captured
            // orientation.
            muxer.setOrientationHint(param.videoRotate);
        } catch (Exception e) {
            LogUtils.error(TAG, "encode start failure: " + e);
            // Frees whatever part of the codec and muxer was created before the failure.
            releaseCodec();
            status = 5;
            notifyError(TAG, 1001, ErrorMessages.getMessage(1001));
            return false;
        }
        // The muxer starts later, from the codec's output format, because addTrack needs that
        // format.
        track = -1;
        status = 400;
        return true;
    }

    @Override
    public boolean encodeFrame(VideoFrame frame) {
        if (status != 400 || frame == null) {
            return false;
        }
        if (frame.isTexture() && pixelReader == null) {
            pixelReader = new PixelReader();
        }
        byte[] nv21 = frame.isTexture() ? pixelReader.readBytes(frame.getTextureId(), width, height) : frame.getData();
        if (nv21 == null) {
            return false;
        }
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            // While no input buffer is free, output is drained so the codec can free one. This
            // waits until one frees.
            while (index < 0) {
                drain(false);
                index = codec.dequeueInputBuffer(TIMEOUT_US);
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            // Clamped to the codec buffer, so a smaller buffer truncates the frame instead of
            // overflowing.
            int size = Math.min(input.remaining(), width * height * 3 / 2);
            putNv12(input, nv21, size);
            // Microseconds from the frame count. For example, frame 50 at 25 fps is 2,000,000 us.
            long pts = frameCount * 1000000L / frameRate;
            codec.queueInputBuffer(index, 0, size, pts, 0);
            frameCount++;
            drain(false);
        } catch (IllegalStateException e) {
            notifyError(TAG, 1002, ErrorMessages.getMessage(1002));
            return false;
        }
        return true;
    }

    /**
     * NV21 (V before U) into the codec's NV12 (U before V).
     */
    private void putNv12(ByteBuffer input, byte[] nv21, int size) {
        // The Y plane is copied as is, limited by both the queued size and the bytes the frame
        // has.
        int ySize = Math.min(width * height, Math.min(size, nv21.length));
        input.put(nv21, 0, ySize);
        // Each VU pair is written as UV. It stops at size or at the end of the frame, and an odd
        // trailing byte is dropped.
        for (int i = ySize; i + 1 < size && i + 1 < nv21.length; i += 2) {
            input.put(nv21[i + 1]);
            input.put(nv21[i]);
        }
    }

    @Override
    public void stopEncode() {
        if (status != 400) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            while (index < 0) {
                drain(false);
                index = codec.dequeueInputBuffer(TIMEOUT_US);
            }
            // An empty buffer flagged end of stream. drain(true) then runs until the codec emits
            // it.
            codec.queueInputBuffer(index, 0, 0, frameCount * 1000000L / frameRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        } catch (IllegalStateException e) {
            LogUtils.error(TAG, "encode stop: " + e);
        }
        // Stopping the muxer here finishes the MP4. A file with no written track is never stopped.
        releaseCodec();
        status = 5;
        LogUtils.debug(TAG, "encode finished, frames: " + frameCount + ", file: " + currentParam.savePath);
    }

    @Override
    public void release() {
        prepareRelease();
        // stopEncode returns at once unless status is 400, so release works in any state.
        stopEncode();
        // Repeating this after stopEncode does nothing more, because releaseCodec null-checks both
        // objects.
        releaseCodec();
        if (pixelReader != null) {
            pixelReader.release();
            pixelReader = null;
        }
        finishRelease();
    }

    /**
     * With untilEnd false it returns as soon as no output is ready. With untilEnd true it keeps
     * polling until the end-of-stream buffer arrives.
     */
    private void drain(boolean untilEnd) {
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                startMuxer(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                // Codec-config buffers are not written as samples, because the muxer takes them
                // from the track format.
                boolean config = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && bufferInfo.size > 0) {
                    // Starts the muxer here too, in case data arrives without a format-changed
                    // event first.
                    startMuxer(codec.getOutputFormat());
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(track, output, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                // End of stream ends the drain in both modes.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!untilEnd) {
                return;
            }
        }
    }

    private void startMuxer(MediaFormat format) {
        // Only one track is ever added and start runs once, because MediaMuxer rejects addTrack
        // after start.
        if (track < 0) {
            track = muxer.addTrack(format);
            muxer.start();
        }
    }

    private void releaseCodec() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                // MediaMuxer.stop throws if the muxer never started, so it is only called once a
                // track was added.
                if (track >= 0) {
                    muxer.stop();
                }
                muxer.release();
            } catch (Exception e) {
                LogUtils.error(TAG, "muxer close: " + e);
            }
            muxer = null;
        }
    }
}
