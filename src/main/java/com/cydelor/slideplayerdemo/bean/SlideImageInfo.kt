package com.cydelor.slideplayerdemo.bean

/** An image slot of a slide layer: the template's image and the one currently shown. */
open class SlideImageInfo(
    val layerId: Int,
    val imgId: String,
    val oriImgPath: String,
    val aspect: Float
) : SlideResInfo(SlideResInfoType.image) {
    val id: String get() = imgId
    /**
     * Starts as the template's image; replacing the photo changes only this field, so oriImgPath
     * keeps the template's path.
     */
    var currentImgPath: String = oriImgPath
    var refSlideImageInfo: SlideRefImageInfo? = null
}
