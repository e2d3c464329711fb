package com.cydelor.codecsdk.base.event;

import com.cydelor.codecsdk.base.observer.CodecObserver;

import java.lang.ref.WeakReference;

/**
 * A codec created or destroyed: its type (e.g. "MediaCodec-Decoder"), where it happened and a
 * weak reference to its owner.
 */
public class CodecEvent {
    private final String type;
    private final String where;
    /**
     * Weak, so an event held by a listener does not keep the owner alive. get() may return null.
     */
    private final WeakReference<CodecObserver> codecRef;

    public CodecEvent(String type, String where, CodecObserver codec) {
        this.type = type;
        this.where = where;
        this.codecRef = new WeakReference<>(codec);
    }

    public String getType() {
        return type;
    }

    public String getWhere() {
        return where;
    }

    public WeakReference<CodecObserver> getCodecRef() {
        return codecRef;
    }

    /**
     * These three checks match on the type's prefix and suffix. For example, "MediaCodec-Decoder"
     * is both MediaCodec and a decoder. A null type matches nothing.
     */
    public static boolean isMediaCodec(String type) {
        return type != null && type.startsWith("MediaCodec");
    }

    public static boolean isDecoder(String type) {
        return type != null && type.endsWith("Decoder");
    }

    public static boolean isEncoder(String type) {
        return type != null && type.endsWith("Encoder");
    }
}
