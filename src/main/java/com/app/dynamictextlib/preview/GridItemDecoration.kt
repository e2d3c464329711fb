/*
 * Spaces grid items: the first column gets an 8dp gap on its right and every other column gets 8dp
 * on its left, so two columns end up 16dp apart. Each item also gets 13dp below it.
 */
package com.app.dynamictextlib.preview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.app.dynamictextlib.util.DensityUtils

class GridItemDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childPosition = parent.getChildAdapterPosition(view)
        // spanCount must not be zero, or the modulo throws. With spanCount 2, positions 0, 2 and 4
        // take this branch.
        if ((childPosition % spanCount) == 0){
            outRect.left = 0
            outRect.right = DensityUtils.dpToPx(view.context, 8f)
        }else{
            outRect.right = 0
            outRect.left = DensityUtils.dpToPx(view.context, 8f)
        }

        outRect.bottom = DensityUtils.dpToPx(view.context, 13f)
    }

}
