/*
 * Finds the preview view, VIP icon and name label of one grid cell. It sizes the preview square so
 * that two cells fit across the screen width, and it hides the label.
 */
package com.app.dynamictextlib.preview

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.dynamictextlib.R
import com.app.dynamictextlib.util.DensityUtils
import com.app.dynamictextlib.view.StaticLayoutView

class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val layoutView = itemView.findViewById<StaticLayoutView>(R.id.generic_tv)
    val vipIcon = itemView.findViewById<ImageView>(R.id.iv_vip)
    val nameText = itemView.findViewById<TextView>(R.id.tv_name)

    init {
        val layoutParams = layoutView.layoutParams
        val wm = itemView.context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        // Subtracts 56dp and halves the rest with integer division. For example, width 1080 at
        // density 3 gives (1080-168)/2 = 456px.
        val size = (display.width - DensityUtils.dpToPx(itemView.context, 56f)) / 2
        layoutParams.height = size
        layoutParams.width = size
        layoutView.layoutParams = layoutParams
        // Stays hidden even though PreviewAdapter sets its text.
        nameText.visibility = View.GONE
    }
}
