package com.cydelor.codecsdk.mediacodec.exception;

/**
 * Checked exception that keeps only a message, with no cause attached.
 */
public class MediaCodecConfigException extends Exception {
    public MediaCodecConfigException(String message) {
        super(message);
    }
}
