package com.cydelor.opengllib.egl;

/**
 * EglContext for an offscreen render thread: setup makes the context with a 1x1 pbuffer.
 */
public class EglCore extends EglContext {

    private EglCore(int version) {
        super(version);
    }

    public static EglCore create(int version) {
        return new EglCore(version);
    }

    public boolean setup() {
        // A 1x1 pbuffer is enough for makeCurrent; output meant to be seen needs another target.
        return initialize() && createSurface(1, 1, null);
    }
}
