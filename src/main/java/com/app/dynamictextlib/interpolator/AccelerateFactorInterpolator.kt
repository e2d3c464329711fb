package com.app.dynamictextlib.interpolator

import android.view.animation.Interpolator

/**
 * Starts slowly and speeds up: t to the power 2 * factor.
 */
class AccelerateFactorInterpolator(private val factor: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        // Factor 1 gives t squared; factor 0.5 gives a straight line.
        return Math.pow(input.toDouble(), 2.0 * factor).toFloat()
    }
}
