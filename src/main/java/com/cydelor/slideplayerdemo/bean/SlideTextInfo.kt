package com.cydelor.slideplayerdemo.bean

import android.graphics.PointF
import android.graphics.RectF

/**
 * A dynamic text layer and its style. Read with Gson from the layer's file, then placed by the
 * layer's rect (normalised to 0..1); times are in ms.
 */
class SlideTextInfo : SlideResInfo(SlideResInfoType.text) {
    var layerId = 0
    var subTextLayerId = 0
    var subLogoId = 1
    /**
     * When the file gives no rect, the layer covers the whole frame.
     */
    var rect = RectF(0f, 0f, 1f, 1f)
    var rotation = 0f
    var start = 0
    var endTime = 0
    var duration = 0
    var text: String? = null
    var textColor: String? = "#FFFFFF"
    var textGravity = 0
    var fontPath: String? = null
    var paintStyle = 0
    var strokeWidth = 0f
    var fontSize = 0f
    var lineSpacing = 0f
    var charSpacing = 0f
    var shadowOffset = 0f
    var secondColor: String? = null
    var hasLogo = false
    var logo_path: String? = null
    var sourcePath: String? = null
    var isUserAdded = false

    /**
     * Both getters use the same 0..1 units as rect and build a new PointF on every read.
     */
    val center: PointF get() = PointF(rect.centerX(), rect.centerY())
    val size: PointF get() = PointF(rect.width(), rect.height())
}
