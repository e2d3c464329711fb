package com.app.dynamictextlib.interpolator

import android.view.animation.Interpolator

/**
 * The cubic Bezier timing curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2), as
 * CSS cubic-bezier: the input is the curve's x, the output its y.
 */
class CubicBezierInterpolator(
    private val x1: Float,
    private val y1: Float,
    private val x2: Float,
    private val y2: Float
) : Interpolator {

    private fun bezier(s: Float, p1: Float, p2: Float): Float {
        val r = 1 - s
        return 3 * r * r * s * p1 + 3 * r * s * s * p2 + s * s * s
    }

    override fun getInterpolation(input: Float): Float {
        // Inputs outside (0, 1) are clamped to the curve's end points.
        if (input <= 0f) return 0f
        if (input >= 1f) return 1f
        // x(s) rises from 0 to 1 for control x in [0, 1], so bisection finds the s with x(s) = input.
        var low = 0f
        var high = 1f
        var s = input
        // Thirty halvings narrow s to within 2^-30 of the root, finer than float precision near 1.
        for (i in 0 until 30) {
            s = (low + high) / 2
            if (bezier(s, x1, x2) < input) low = s else high = s
        }
        return bezier(s, y1, y2)
    }
}
