package com.cydelor.storyart.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layer of a story player that holds its animated texts, above the slide player. */
public class AnimTextLayout extends FrameLayout {

    public AnimTextLayout(Context context) {
        super(context);
    }

    /**
     * The constructor layout inflation calls.
     */
    public AnimTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
