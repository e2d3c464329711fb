/*
 * A RecyclerView view holder that caches child views by id so repeat lookups skip findViewById,
 * plus a chained text setter.
 */
package com.cydelor.storyart.music.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    public <T extends View> T getView(int resId) {
        View view = views.get(resId);
        // A missing id stores null, so the search runs again next time. The generic cast is
        // unchecked, so a wrong target type fails in the caller.
        if (view == null) {
            view = rootView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }

    /**
     * Returns this so calls can be chained. The id must name a TextView.
     */
    public ItemViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }
}
