package com.cydelor.storyart.app.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A layer of the MV filter screen (activity_mv_filter) that its binding holds. */
public class MvFilterRenderLayout extends FrameLayout {
    /**
     * Only the XML constructor exists, so this view is meant to be inflated from a layout.
     */
    public MvFilterRenderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
