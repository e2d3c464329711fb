/*
 * Writes debug logs only when DEBUG is true, so with it false every call does nothing.
 */
package com.app.dynamictextlib.util

import android.util.Log

object DynamicTextLogHolder {

    private const val DEBUG = false

    fun d(tag: String, text: String) {
        if (DEBUG) {
            Log.d(tag, text)
        }
    }

}
