package com.cydelor.codecsdk.base.callback;

import com.cydelor.codecsdk.base.codec.VideoDecoder;

/**
 * A DecodeCallback that ignores every event unless a subclass overrides it.
 */
public class DecodeCallbackAdapter implements VideoDecoder.DecodeCallback {
}
