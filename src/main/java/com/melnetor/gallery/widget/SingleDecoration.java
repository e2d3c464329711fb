/*
 * Item decoration that insets every item by space pixels on the left and the right, so neighbours
 * sit 2 * space apart; top and bottom offsets are not set here.
 */
package com.melnetor.gallery.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SingleDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SingleDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = outRect.left;
    }
}
