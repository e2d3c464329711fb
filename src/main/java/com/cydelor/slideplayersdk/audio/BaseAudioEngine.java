/*
 * Base for the audio engines that implement Playback, holding the state, mode, context and data
 * source that subclasses share. getState and getMode expose these fields inside the package.
 * setSeeking and setLooping do nothing by default, and each subclass must supply setLogLevel.
 */
package com.cydelor.slideplayersdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.cydelor.slideplayersdk.playback.Playback;

abstract class BaseAudioEngine implements Playback {
    /**
     * Volatile, so a read from another thread sees the latest lifecycle value.
     */
    protected volatile int state = 0;
    protected int mode = 0;
    protected Pair<Integer, Integer> dimensions;
    protected Context context;
    protected volatile boolean ready = false;
    protected String dataSource = "";

    @Deprecated
    protected float legacyFactor = 0;

    public BaseAudioEngine(Context ctx) {
        this.context = ctx;
        new Handler(Looper.getMainLooper());
        new Pair<>(0, 0);
    }

    @Override
    public void setSeeking(boolean seeking) {
    }

    int getState() {
        return state;
    }

    int getMode() {
        return mode;
    }

    public abstract void setLogLevel(int logLevel);

    public void setLooping(boolean looping) {
    }
}
