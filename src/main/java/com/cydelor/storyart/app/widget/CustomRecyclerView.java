package com.cydelor.storyart.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The home list's RecyclerView.
 */
public class CustomRecyclerView extends RecyclerView {
    /**
     * Both constructors only pass through, for creation in code and from XML.
     */
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
