package com.cydelor.storyart.app.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of the My Stories tabs.
 */
public class MyGridLayoutManager extends GridLayoutManager {
    /**
     * A vertical grid with spanCount columns, as the two-argument GridLayoutManager constructor
     * gives.
     */
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
