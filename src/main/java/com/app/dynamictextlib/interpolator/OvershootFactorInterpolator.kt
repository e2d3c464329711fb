package com.app.dynamictextlib.interpolator

import android.view.animation.Interpolator

/**
 * Goes past the end and comes back; factor is the tension, how far past it goes.
 */
class OvershootFactorInterpolator(private val factor: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val t = input - 1
        // Rises past 1 and settles back; t = 1 gives exactly 1.
        return t * t * ((factor + 1) * t + factor) + 1
    }
}
