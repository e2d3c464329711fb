/*
 * Provides the base for frame readers over MediaCodecVideoDecoder. createExtractor picks the
 * concrete reader from the buffer type and API level, readFrame always throws, and checkTestCrash
 * lets debug builds force a single extraction failure.
 */
package com.cydelor.codecsdk.mediacodec.decoder;

import android.content.Context;
import android.os.Build;

import com.cydelor.codecsdk.base.bean.DecodedFrame;
import com.cydelor.codecsdk.base.codec.ReaderBase;
import com.cydelor.codecsdk.mediacodec.decode.MediaCodecVideoDecoder;
import com.cydelor.codecsdk.mediacodec.exception.MediaCodecExtractException;
import com.cydelor.common.utils.DebugUtil;

/**
 * Base for frame readers built on MediaCodecVideoDecoder; frames are read only through readFrameSync.
 */
public abstract class MediaCodecReader extends ReaderBase {
    /**
     * Requests one simulated failure; checkTestCrash clears it before throwing, so each request
     * fails only once.
     */
    protected boolean simulateCrash = false;
    protected MediaCodecVideoDecoder extractor;

    MediaCodecReader(Context context, int bufferType) {
        super(context, bufferType);
    }

    public static MediaCodecReader createExtractor(Context context, int bufferType) {
        // Buffer type 6 yields a TextureFrameReader with type 6. Any other value is replaced by 3:
        // a ByteBufferFrameReader on Lollipop or later, a TextureFrameReader below it.
        if (bufferType == 6) {
            return new TextureFrameReader(context, 6);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ByteBufferFrameReader(context, 3);
        }
        return new TextureFrameReader(context, 3);
    }

    @Override
    public DecodedFrame readFrame(long time) {
        throw new IllegalStateException("this function can't use," +
                "please use readFrameSync() function");
    }

    protected void checkTestCrash() throws MediaCodecExtractException {
        if (DebugUtil.isDebug() && simulateCrash) {
            simulateCrash = false;
            throw new MediaCodecExtractException("reader manual crash for test");
        }
    }

}
