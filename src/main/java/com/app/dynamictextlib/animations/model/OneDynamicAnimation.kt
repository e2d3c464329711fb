package com.app.dynamictextlib.animations.model

/**
 * The animators of one stage (enter, continuous or out) with the per-element delays.
 */
class OneDynamicAnimation {
    var alphabetDelay: Long = 0
    var wordDelay: Long = 0
    var lineDelay: Long = 0
    /**
     * When set, each character takes its delay slot from a fixed shuffle instead of its reading
     * order.
     */
    var shuffleCharsDelays: Boolean = false
    var backgroundDelay: Long = 0
    /**
     * Shifts every whole-text animator. The other kinds are delayed per element by their own
     * delayTime.
     */
    var wholeDelay: Long = 0
    var alphabetAnimators: ArrayList<AnimatorInfo> = ArrayList()
    var wholeAnimators: ArrayList<AnimatorInfo> = ArrayList()
    var lineAnimators: ArrayList<AnimatorInfo> = ArrayList()
    var wordAnimators: ArrayList<AnimatorInfo> = ArrayList()
    var backgroundAnimators: ArrayList<AnimatorInfo> = ArrayList()
}

/** MediaTextInfo's name for one stage's animators. */
typealias AnimationGroup = OneDynamicAnimation
