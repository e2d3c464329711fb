/*
 * Creates and configures a codec without any threads of its own, so the caller pulls input and
 * output buffers through getCodec. post is inherited and does nothing, and quit is empty, so
 * release is the only teardown step.
 */
package com.cydelor.codecsdk.mediacodec.decoder2;

import android.content.Context;
import android.media.MediaFormat;

import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;

import java.io.IOException;

class SyncDecodeCore extends DecodeCore {

    SyncDecodeCore(Context context) {
        super(context);
    }

    @Override
    public void init(MediaFormat format) throws IOException {
        this.inputFormat = format;
        String mime = inputFormat.getString(MediaFormat.KEY_MIME);
        createCodecByType(mime);
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            applyDefaultFormat();
            codec.configure(inputFormat, surface, null, 0);
            codec.start();
        } catch (Exception e) {
            throw new MediaCodecConfigException(e.toString());
        }
    }

    @Override
    public void release() {
        releaseCodec();
    }

    @Override
    public void quit() {
        //ignore!!!
    }
}
