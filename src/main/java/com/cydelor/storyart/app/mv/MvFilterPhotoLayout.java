package com.cydelor.storyart.app.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The photo row of the MV filter screen (activity_mv_filter) that its binding holds. */
public class MvFilterPhotoLayout extends LinearLayout {
    /**
     * Only the XML constructor exists, so this view is meant to be inflated from a layout.
     */
    public MvFilterPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
