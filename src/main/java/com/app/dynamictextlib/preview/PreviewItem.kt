/*
 * Pairs a file name with its animator manager. It lazily builds one StaticLayout from the media's
 * text and the manager's paint, width, alignment and spacing, then passes it to the manager.
 */
package com.app.dynamictextlib.preview

import android.text.StaticLayout

import com.app.dynamictextlib.animations.DynamicAnimatorManager
import com.app.dynamictextlib.MediaTextInfo

class PreviewItem(
    val fileName: String,
    val animatorManager: DynamicAnimatorManager
) {

    private val mediaInfo: MediaTextInfo = animatorManager.getMediaInfo()
    private var layout: StaticLayout? = null

    fun prepareLayout() {
        if (layout == null) {
            // Positionally, defaultLineSpace is the spacing multiplier and defaultTextSpace is the
            // added spacing. The width is truncated to Int, and font padding is off.
            layout = StaticLayout(
                mediaInfo.contentText,
                animatorManager.getWholePaint(),
                animatorManager.defaultTextMaxWidth.toInt(),
                animatorManager.defaultLayoutAlign,
                animatorManager.defaultLineSpace,
                animatorManager.defaultTextSpace,
                false
            )
            animatorManager.updateStaticLayout(layout!!)
        }
    }
}
