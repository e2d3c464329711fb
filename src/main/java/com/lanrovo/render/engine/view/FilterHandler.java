package com.lanrovo.render.engine.view;

import android.os.Handler;
import android.os.Looper;

/** The filter view's main-thread handler. */
class FilterHandler extends Handler {
    private final FilterView view;

    FilterHandler(FilterView view) {
        // Bound to the main looper, so its messages run on the UI thread whichever thread creates
        // it.
        super(Looper.getMainLooper());
        this.view = view;
    }
}
