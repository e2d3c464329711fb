package com.app.dynamictextlib.animations

/**
 * The stage an animated text is in: ENTER, CONTINUOUS and OUT play that stage's animators,
 * NONE and EDIT show the text still.
 */
enum class AnimatorStageType {
    /**
     * OUT has no animators for ALWAYSTAY texts, so the text then shows still.
     */
    NONE, ENTER, CONTINUOUS, OUT, EDIT
}
