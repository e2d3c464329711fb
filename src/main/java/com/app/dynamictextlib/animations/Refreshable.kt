package com.app.dynamictextlib.animations

/**
 * A view an animator manager redraws whenever its animation moves on.
 */
interface Refreshable {
    /**
     * Called on every animation frame, stage change and restart, so it should be cheap.
     */
    fun refresh()
}
