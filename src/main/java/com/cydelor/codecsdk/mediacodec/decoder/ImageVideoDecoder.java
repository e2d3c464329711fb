/*
 * Decodes video with MediaCodec into NV21 byte frames by reading each output Image, using two
 * VideoFrame buffers in turn. renderFrame converts an image into the write slot, flips bufferIndex
 * on success, and passes the slot just written, which is now the read slot, to the listener.
 * getOutputFrame and getFrameTimestamp both read that same slot. The buffers are allocated in
 * onDataSourceSet; before that the write slot is null and renderFrame returns early.
 */
package com.cydelor.codecsdk.mediacodec.decoder;

import android.content.Context;
import android.media.Image;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.monitor.DecodeMonitor;
import com.cydelor.codecsdk.base.util.ImageUtils;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.common.utils.LogUtils;

/**
 * 使用 Image 转 NV21 的解码管线
 */

final class ImageVideoDecoder extends BaseVideoDecoder {

    /**
     * Two slots: bufferIndex marks the one being written, and the other holds the latest completed
     * frame.
     */
    private final VideoFrame[] frameBuffers = new VideoFrame[2];
    /**
     * Declared volatile so that reads on other threads see the most recent swap.
     */
    private volatile int bufferIndex = 0;

    public ImageVideoDecoder(Context context) {
        super(context);
        decodeThread = DecodeMonitor.create("Decode-MediaCodec");
        decodeThread.attach(this);
    }

    @Override
    public void onSyncModeChanged(boolean sync) {
        super.onSyncModeChanged(sync);
        decodeThread.setTag(syncMode ? "B-同步" : "B-异步");
    }

    private VideoFrame getWriteBuffer() {
        if (null != frameBuffers && frameBuffers.length == 2) {
            return frameBuffers[bufferIndex];
        }
        return null;
    }

    private VideoFrame getReadBuffer() {
        if (null != frameBuffers && frameBuffers.length == 2) {
            return frameBuffers[1 - bufferIndex];
        }
        return null;
    }

    @Override
    public void onDataSourceSet(Uri videoUri) {
        super.onDataSourceSet(videoUri);
        allocateBuffers();
    }

    private void allocateBuffers() {
        // The width is rounded down to a multiple of 4; for example, 1082 becomes 1080.
        int width = videoInfo.width / 4 * 4;
        frameBuffers[0] = new VideoFrame(width, videoInfo.height, 3);
        frameBuffers[1] = new VideoFrame(width, videoInfo.height, 3);
    }

    private void swapBuffers() {
        bufferIndex = 1 - bufferIndex;
    }

    /**
     * 获取可用的输出缓冲，转换成默认格式(nv21)
     */
    @Override
    protected void renderFrame(OutputBuffer buffer) {
        VideoFrame writeBuffer = getWriteBuffer();
        if (writeBuffer == null) {
            return;
        }
        boolean success = convertImage(writeBuffer, buffer);
        // The slots are swapped only on success, so a failed conversion leaves the last good frame
        // readable.
        if (success) {
            swapBuffers();
        }
        // The codec buffer is released whether or not the conversion succeeded.
        buffer.releaseBuffer(true);
        // 回调
        if (null != listener && success) {
            // After the swap, the read slot is the frame that was just written.
            listener.onFrameDecoded(ImageVideoDecoder.this,
                    getReadBuffer());
        }
    }

    @Override
    public VideoFrame getOutputFrame() {
        return getReadBuffer();
    }

    @Override
    protected long getFrameTimestamp() {
        VideoFrame readBuffer = getReadBuffer();
        if (readBuffer != null && readBuffer.isValid()) {
            return readBuffer.getPts();
        }
        // -100 signals that no valid frame has been produced yet.
        return -100L;
    }

    private boolean convertImage(VideoFrame dstFrame, OutputBuffer buffer) {
        // A null image means there is nothing to convert; the caller then skips both the swap and
        // the callback.
        Image image = buffer.getOutputImage();
        if (image == null) {
            return false;
        }

        dstFrame.setRotation(videoInfo.rotation);
        dstFrame.setPts(buffer.getPts());

        long start = System.currentTimeMillis();
        byte[] yuvData = ImageUtils.getImageData(image);
        byte[] nv21Data = ImageUtils.toNv21(yuvData, videoInfo.width, videoInfo.height, true);
        LogUtils.info("VideoDecoderMCB", "image to nv21, cost time:" + (System.currentTimeMillis() - start));
        dstFrame.setData(nv21Data);
        dstFrame.setValid(true);
        // The image is closed after its bytes have been copied and converted.
        image.close();
        return true;
    }
}
