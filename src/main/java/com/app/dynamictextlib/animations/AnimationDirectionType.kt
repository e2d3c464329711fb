package com.app.dynamictextlib.animations

/**
 * The way a "clip" animator uncovers its element; value is the JSON "direction" string.
 */
enum class AnimationDirectionType(val value: String) {
    /**
     * NONE has an empty value, and a clip with NONE reveals from the left edge, like
     * LEFT_TO_RIGHT.
     */
    NONE(""),
    LEFT_TO_RIGHT("left_to_right"),
    RIGHT_TO_LEFT("right_to_left"),
    TOP_TO_BOTTOM("top_to_bottom"),
    BOTTOM_TO_TOP("bottom_to_top"),
    CENTER_TO_LEFT_AND_RIGHT("center_to_left_and_right"),
    CENTER_TO_TOP_AND_BOTTOM("center_to_top_and_bottom")
}
