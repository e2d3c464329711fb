package com.cydelor.codecsdk.base.consumer;

/**
 * Marks a receiver of decoded frames.
 */
public interface FrameConsumer {
}
