package com.cydelor.storyart.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The music volume slider of the music panel (0..100, default 100). */
public class MusicAdjustView extends SeekBar {
    public MusicAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts at full volume, with progress read as a percentage.
        setMax(100);
        setProgress(100);
    }
}
