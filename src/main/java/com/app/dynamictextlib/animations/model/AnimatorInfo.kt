package com.app.dynamictextlib.animations.model

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.app.dynamictextlib.animations.AnimationDirectionType
import com.app.dynamictextlib.animations.AnimatorContentType

/**
 * One animator of a text template: it moves one property (animatorType: alpha, scale, scaleX,
 * scaleY, translateX, translateY, rotate, clip) of its content from startValue to endValue.
 */
class AnimatorInfo {
    var animatorType: String = ""
    var durationTime: Long = 500
    var startTime: Long = 0
    var isReverse: Boolean = false
    var startValue: Float = 0f
    var endValue: Float = 0f
    var blinks: Int = 1
    var direction: AnimationDirectionType = AnimationDirectionType.NONE
    var interpolator: Interpolator = LinearInterpolator()
    var contentType: AnimatorContentType = AnimatorContentType.ALPHABET

    /** Extra delay per content index: the n-th character (word, line) starts n * delayTime later. */
    var delayTime: Long = 0

    /** Time from the element's start until this animator has finished. */
    fun endTime(): Long = startTime + durationTime

    /**
     * The value time ms after the element's start: startValue before startTime, endValue after
     * the end; in between the curve runs blinks times, backwards when reversed.
     */
    fun valueAt(time: Long): Float {
        val local = time - startTime
        var fraction = when {
            // At local time 0, a zero-length animator goes straight to its end value. Any other
            // animator stays at its start, so there is no division by zero.
            local <= 0 && (local < 0 || durationTime > 0) -> 0f
            local >= durationTime -> 1f
            else -> local.toFloat() / durationTime
        }
        // With blinks 3, fraction 0.5 becomes 1.5 % 1 = 0.5, the middle of the second run. A
        // finished animator keeps 1 instead of wrapping to 0.
        if (blinks > 1 && fraction < 1f) {
            fraction = (fraction * blinks) % 1f
        }
        // The flip also applies outside the run: before startTime a reversed animator gives
        // endValue, and after its end it gives startValue.
        if (isReverse) {
            fraction = 1f - fraction
        }
        return startValue + (endValue - startValue) * interpolator.getInterpolation(fraction)
    }

    override fun toString(): String {
        return "AnimatorInfo(type=$animatorType, duration=$durationTime, startTime=$startTime, reverse=$isReverse, from=$startValue, to=$endValue, blinks=$blinks, direction=$direction, contentType=$contentType, delayTime=$delayTime)"
    }
}
