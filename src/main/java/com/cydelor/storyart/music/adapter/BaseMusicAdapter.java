/*
 * Base RecyclerView adapter that keeps a Context and a replaceable item list for subclasses, which
 * supply the view holders and the binding.
 */
package com.cydelor.storyart.music.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseMusicAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    protected Context context;
    protected List<T> items = null;

    public BaseMusicAdapter(Context context) {
        this.context = context;
    }

    /**
     * items stays null until this is called. Replacing it redraws every row, with no diffing.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
