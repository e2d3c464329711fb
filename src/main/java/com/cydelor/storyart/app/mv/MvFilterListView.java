package com.cydelor.storyart.app.mv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The filter list of the MV filter screen (activity_mv_filter) that its binding holds. */
public class MvFilterListView extends RecyclerView {
    /**
     * Only the XML constructor exists, so this view is meant to be inflated from a layout.
     */
    public MvFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
