package com.cydelor.codecsdk.mediacodec.exception;

/**
 * Checked exception that keeps only a message, with no cause attached.
 */
public class MediaCodecExtractException extends Exception {
    public MediaCodecExtractException(String message) {
        super(message);
    }
}
