package com.app.dynamictextlib.interpolator

import android.view.animation.Interpolator

/**
 * Starts quickly and slows down: the mirror of AccelerateFactorInterpolator.
 */
class DecelerateFactorInterpolator(private val factor: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        // Factor 1 gives 1 - (1 - t) squared; at t = 0.5 that is 0.75.
        return (1.0 - Math.pow(1.0 - input, 2.0 * factor)).toFloat()
    }
}
