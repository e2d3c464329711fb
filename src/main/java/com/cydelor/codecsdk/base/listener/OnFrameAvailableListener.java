package com.cydelor.codecsdk.base.listener;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.codec.VideoDecoder;

public interface OnFrameAvailableListener {
    /**
     * Gets the decoder that produced the frame, so one listener can serve several decoders.
     */
    void onFrameAvailable(VideoDecoder source, VideoFrame frame);
}
