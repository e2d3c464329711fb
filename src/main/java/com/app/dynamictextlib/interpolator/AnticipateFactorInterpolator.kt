package com.app.dynamictextlib.interpolator

import android.view.animation.Interpolator

/**
 * Moves back first and then forward; factor is the tension, how far back it goes.
 */
class AnticipateFactorInterpolator(private val factor: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        // Dips below 0 before rising to 1. Factor 0 gives t cubed.
        return input * input * ((factor + 1) * input - factor)
    }
}
