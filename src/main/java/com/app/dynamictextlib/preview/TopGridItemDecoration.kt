/*
 * Applies the same column spacing as GridItemDecoration, and adds a top margin to the first two
 * adapter positions.
 */
package com.app.dynamictextlib.preview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.app.dynamictextlib.R
import com.app.dynamictextlib.util.DensityUtils

class TopGridItemDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childPosition = parent.getChildAdapterPosition(view)
        if ((childPosition % spanCount) == 0){
            outRect.left = 0
            outRect.right = DensityUtils.dpToPx(view.context, 8f)
        }else{
            outRect.right = 0
            outRect.left = DensityUtils.dpToPx(view.context, 8f)
        }

        // With two columns, these positions form the first row.
        if ((childPosition == 0) || (childPosition == 1)){
            // getDimension returns pixels as a Float. toInt truncates the value.
            outRect.top = view.context.resources.getDimension(R.dimen.dp_20).toInt()
        }

        outRect.bottom = DensityUtils.dpToPx(view.context, 13f)
    }
}
