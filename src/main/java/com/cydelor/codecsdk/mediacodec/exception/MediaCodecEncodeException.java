package com.cydelor.codecsdk.mediacodec.exception;

/**
 * AudioEncoder throws this with the text of the underlying failure. The cause itself is not kept.
 */
public class MediaCodecEncodeException extends Exception {
    public MediaCodecEncodeException(String message) {
        super(message);
    }
}
