/*
 * Draws a DynamicAnimatorManager's static layout centered in the view. Setting the manager
 * attaches this view to it as a Refreshable, and refresh then posts a redraw.
 */
package com.app.dynamictextlib.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.app.dynamictextlib.animations.Refreshable
import com.app.dynamictextlib.animations.DynamicAnimatorManager

class StaticLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Refreshable {

    /**
     * Assigning a manager attaches this view so the manager can call refresh; assigning null
     * attaches nothing.
     */
    var dynamicManager: DynamicAnimatorManager? = null
        set(value) {
            field = value
            dynamicManager?.attach(this)
        }

    override fun onDraw(canvas: Canvas) {
        dynamicManager?.apply {
            val sLayout = staticLayout
            if (sLayout != null) {
                // Centers the layout using integer halves; for example, a 500-wide view with a
                // 300-wide layout shifts right by 100.
                canvas.translate(
                    ((width - sLayout.width) / 2).toFloat(),
                    ((height - sLayout.height) / 2).toFloat()
                )
                // The save and restore keep any canvas changes made by drawContent from leaking,
                // while the centering translate stays outside them.
                canvas.save()
                drawContent(canvas)
                canvas.restore()
            }
        }
    }

    override fun refresh() {
        // postInvalidate can be called from any thread, so the manager may trigger a refresh off
        // the UI thread.
        postInvalidate()
    }
}
