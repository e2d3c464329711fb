package com.cydelor.storyart.fodderbg

/**
 * What a background choice is: an image or a solid colour.
 */
enum class FodderBgType {
    /**
     * Reordering the constants changes ordinal(), so keep the order if ordinals are stored.
     */
    IMAGE,
    COLOR
}
