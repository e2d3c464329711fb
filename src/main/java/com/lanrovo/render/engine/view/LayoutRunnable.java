package com.lanrovo.render.engine.view;

/** Main thread: lays the surface out in the display rect and tells the layout listener. */
class LayoutRunnable implements Runnable {
    private final FilterView fv;

    LayoutRunnable(FilterView fv) {
        this.fv = fv;
    }

    @Override
    public void run() {
        // Layout runs first, so the listener reads displayRect afterwards.
        fv.layoutChildren();
        if (fv.imageLayoutListener != null) {
            fv.imageLayoutListener.onLayoutDone(fv.displayRect);
        }
    }
}
