/*
 * Converts dp to pixels for the current display density.
 */
package com.app.dynamictextlib.util

import android.content.Context

object DensityUtils {
    fun dpToPx(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 and truncating rounds positive values. For example, 13dp at 2.625 gives 34.
        return (dp * scale + 0.5).toInt()
    }
}
