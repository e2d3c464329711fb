/*
 * Describes an image background with a thumbnail path, an original path and a mutable blur amount.
 * Both secondary constructors start the blur amount at 0.
 */
package com.cydelor.storyart.fodderbg.bean

import com.cydelor.storyart.fodderbg.FodderBgType

/**
 * thumbnailPath may be null, and the adapter then passes a null path to the image URL builder.
 */
data class FodderImgBgInfo(
    override val type: FodderBgType,
    override val isVip: Boolean,
    val thumbnailPath: String?,
    val originalPath: String,
    var blurPercent: Float
) : FodderBg(type, isVip) {

    // img path, used as thumbnail and original
    constructor(type: FodderBgType, isVip: Boolean, originalPath: String) : this(
        type,
        isVip,
        originalPath,
        originalPath,
        0f
    )

    // separate thumbnail and original path
    constructor(type: FodderBgType, isVip: Boolean, thumbnailPath: String?, originalPath: String) : this(
        type,
        isVip,
        thumbnailPath,
        originalPath,
        0f
    )
}
