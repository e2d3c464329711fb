package com.lanrovo.render.engine.view;

/** Main thread: tells the surface listener that rendering started. */
class ReadyRunnable implements Runnable {
    private final FilterView fv;

    ReadyRunnable(FilterView fv) {
        this.fv = fv;
    }

    @Override
    public void run() {
        // Without a listener, the start is not reported later.
        if (fv.surfaceListener != null) {
            fv.surfaceListener.onRenderStart();
        }
    }
}
