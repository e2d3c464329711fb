package com.app.dynamictextlib.interpolator

import android.view.animation.Interpolator

/**
 * Anticipates over the first half and overshoots over the second; the tension is factor * 1.5.
 */
class AnticipateOvershootFactorInterpolator(factor: Float) : Interpolator {
    private val tension = factor * 1.5f

    override fun getInterpolation(input: Float): Float {
        // Both halves give 0.5 at input 0.5, and input 1 gives exactly 1, so the curve is
        // continuous.
        return if (input < 0.5f) {
            val t = input * 2
            0.5f * t * t * ((tension + 1) * t - tension)
        } else {
            val t = input * 2 - 2
            0.5f * (t * t * ((tension + 1) * t + tension) + 2)
        }
    }
}
