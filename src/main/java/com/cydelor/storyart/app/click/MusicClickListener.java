package com.cydelor.storyart.app.click;

import android.view.View;

/**
 * Passes a click on to the handler together with the item position.
 */
public final class MusicClickListener implements View.OnClickListener {
    final ClickHandler callback;
    final int position;
    public MusicClickListener(ClickHandler callback, int position){
        this.callback = callback;
        this.position = position;
    }

    /**
     * The position is fixed when the listener is built, so a rebound view needs a new listener to
     * report its current position.
     */
    @Override
    public void onClick(View view) {
        callback.onClick(position, view);
    }

    public interface ClickHandler {
        void onClick(int position, View view);
    }
}
