/*
 * A seek bar change listener that adds a static no-op for the touch start event.
 */
package com.cydelor.storyart.app.vm;

import android.widget.SeekBar;

public interface SeekBarListener extends SeekBar.OnSeekBarChangeListener {

    final class DefaultImpls {
        /**
         * Takes the listener explicitly and does nothing, so implementers can delegate an unneeded
         * callback to it.
         */
        public static void onStartTrackingTouch(SeekBarListener listener, SeekBar seekBar) {}
    }
}
