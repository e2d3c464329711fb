/*
 * Keeps a process-wide singleton that counts live codecs, driven by create and destroy events from
 * every codec registered through registerCodecListener. Only events whose type counts as a
 * mediacodec codec change the count. In debug builds the same events also record the codec's weak
 * reference in a decoder list or an encoder list. Weak references let those lists hold codecs
 * without keeping them in memory.
 */
package com.cydelor.codecsdk.base.factory;

import com.cydelor.codecsdk.base.event.CodecEvent;
import com.cydelor.codecsdk.base.event.CodecEventListener;
import com.cydelor.codecsdk.base.event.CodecEventSource;
import com.cydelor.codecsdk.base.observer.CodecObserver;
import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CodecManager implements CodecObserver {

    private static CodecManager instance;
    private int refCount = 0;
    /**
     * Empty array used only as a monitor for the two listener lists.
     */
    private final byte[] lock = new byte[0];
    private final List<WeakReference<CodecObserver>> decoderListeners = new ArrayList<>();
    private final List<WeakReference<CodecObserver>> encoderListeners = new ArrayList<>();

    public static CodecManager getInstance() {
        // Double-checked creation: the class lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (CodecManager.class) {
                if (instance == null) {
                    instance = new CodecManager();
                }
            }
        }

        return instance;
    }

    /**
     * A single listener instance is shared by every registered codec.
     */
    private final CodecEventListener codecListener = new CodecEventListener() {
        @Override
        public void onCodecCreated(CodecEvent codecEvent) {
            LogUtils.logMessage("CodecManager", "codec策略：codec created, type: " + codecEvent.getType() + ", where: " + codecEvent.getWhere());
            if (CodecEvent.isMediaCodec(codecEvent.getType())) {
                incrementCodecCount();

                if (CodecEvent.isDecoder(codecEvent.getType())) {
                    addListener(codecEvent.getCodecRef(), 0);
                } else if (CodecEvent.isEncoder(codecEvent.getType())) {
                    addListener(codecEvent.getCodecRef(), 1);
                }
            }
        }

        @Override
        public void onCodecDestroyed(CodecEvent codecEvent) {
            LogUtils.logMessage("CodecManager", "codec策略：codec destroyed, type: " + codecEvent.getType() + ", where: " + codecEvent.getWhere());
            if (CodecEvent.isMediaCodec(codecEvent.getType())) {
                decrementCodecCount();

                if (CodecEvent.isDecoder(codecEvent.getType())) {
                    removeListener(codecEvent.getCodecRef(), 0);
                } else if (CodecEvent.isEncoder(codecEvent.getType())) {
                    removeListener(codecEvent.getCodecRef(), 1);
                }
            }
        }
    };

    /**
     * Skips null or already cleared references and does nothing outside debug builds; type 0 is
     * the decoder list and 1 the encoder list.
     */
    private void addListener(WeakReference<CodecObserver> listener, int type) {
        if (listener == null || listener.get() == null || !DebugUtil.isDebug()) {
            return;
        }

        synchronized (lock) {
            if (type == 0) {
                decoderListeners.add(listener);
            } else if (type == 1) {
                encoderListeners.add(listener);
            }
        }
    }

    private void removeListener(WeakReference<CodecObserver> listener, int type) {
        if (!DebugUtil.isDebug()) {
            return;
        }
        synchronized (lock) {
            if (type == 0) {
                // WeakReference does not override equals, so removal matches only the same
                // reference object that was added.
                decoderListeners.remove(listener);
            } else if (type == 1) {
                encoderListeners.remove(listener);
            }
        }
    }

    private void incrementCodecCount() {
        refCount++;
        LogUtils.e("CodecManager", "codec策略：mediaCodec instances increase, count: " + refCount);
    }

    private void decrementCodecCount() {
        // Clamped so an extra destroy event leaves the count at 0 instead of -1.
        refCount = Math.max(0, --refCount);

        LogUtils.e("CodecManager", "codec策略：mediaCodec instances reduce, count: " + refCount);
    }

    /**
     * Package-private; CodecFactory calls it for each decoder and encoder it creates.
     */
    void registerCodecListener(CodecEventSource codec) {
        codec.setCodecEventListener(codecListener);
    }

}
