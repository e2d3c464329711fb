/*
 * No-op implementation of VideoDecoder.DecodeCallback: every callback has an empty body, so a
 * subclass overrides only the ones it needs.
 */
package com.cydelor.codecsdk.base.listener;

import com.cydelor.codecsdk.base.codec.VideoDecoder;

public class DefaultListener implements VideoDecoder.DecodeCallback{
    @Override
    public void onFrame(VideoDecoder decoder) {
    }

    @Override
    public void onProgress(VideoDecoder decoder, float progress) {
    }

    @Override
    public void onSeekFinish(VideoDecoder decoder, long timestamp) {
    }
}
