package com.cydelor.slideplayerdemo.bean

import android.content.Context
import java.io.File

/** An image slot that shows another slot's image through an art filter. */
class SlideRefImageInfo(
    layerId: Int,
    imgId: String,
    oriImgPath: String,
    aspect: Float,
    val refId: String,
    val artFilter: String
) : SlideImageInfo(layerId, imgId, oriImgPath, aspect) {

    /** Where the filtered image of the current source is cached. */
    fun transOutArtFilterFilePath(context: Context): String {
        val dir = File(context.filesDir, "artFilter")
        dir.mkdirs()
        // The name includes a hash of currentImgPath, so a new source photo gets its own cache
        // file instead of reusing the old filtered one.
        return File(dir, "${imgId}_${artFilter}_${Integer.toHexString(currentImgPath.hashCode())}.jpg").path
    }
}
