package com.cydelor.codecsdk.base.event;

/**
 * Told of each codec creation and destruction, with the same CodecEvent fields in both cases.
 */
public interface CodecEventListener {
    void onCodecCreated(CodecEvent codecEvent);

    void onCodecDestroyed(CodecEvent codecEvent);
}
