package com.cydelor.codecsdk.mediacodec.decode.impl.source;

import java.nio.ByteBuffer;

/**
 * Compressed samples of one track, read in order (times in microseconds, seek in milliseconds).
 */
public interface SampleSource {
    /**
     * Returns the number of bytes written at offset, or a negative value when no sample is left.
     */
    int readSampleData(ByteBuffer buffer, int offset);

    long getSampleTime();

    boolean advance();

    void seekTo(long timeMs);
}
