package com.cydelor.codecsdk.base.bean;

/**
 * Common supertype of the samples a codec hands on (frames and buffers).
 */
public class MediaSample {
}
