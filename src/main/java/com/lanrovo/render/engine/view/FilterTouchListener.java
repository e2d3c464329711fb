package com.lanrovo.render.engine.view;

import android.view.MotionEvent;
import android.view.View;

/** Lets touches on the render surface pass through to the views below. */
class FilterTouchListener implements View.OnTouchListener {
    private final FilterView view;

    FilterTouchListener(FilterView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so it goes on to other handlers and views.
        return false;
    }
}
