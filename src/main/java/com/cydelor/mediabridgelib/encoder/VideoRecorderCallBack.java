package com.cydelor.mediabridgelib.encoder;

/** Told about a recording by the encoder. */
public interface VideoRecorderCallBack {
}
