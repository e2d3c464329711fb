package com.cydelor.bzmedia.listener;

/**
 * Handed through the render views to their encoder to hear of recording errors; the encoders
 * here report none through it.
 */
public interface OnRecorderErrorListener {
}
