package com.cydelor.codecsdk.base.event;

/**
 * A codec owner that reports its codecs' creation and destruction.
 */
public interface CodecEventSource {
    /**
     * Sets the listener that this source reports codec creation and destruction to.
     */
    void setCodecEventListener(CodecEventListener listener);
}
