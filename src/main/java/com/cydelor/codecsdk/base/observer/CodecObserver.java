package com.cydelor.codecsdk.base.observer;

/**
 * Marks an object whose codecs CodecManager counts.
 */
public interface CodecObserver {
}
