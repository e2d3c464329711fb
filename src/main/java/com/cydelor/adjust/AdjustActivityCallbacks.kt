/*
 * Forwards each activity resume and pause to Adjust after the empty base-class call, so Adjust
 * follows the app moving in and out of the foreground.
 */
package com.cydelor.adjust

import android.app.Activity
import com.adjust.sdk.Adjust

class AdjustActivityCallbacks : AdjustAnalytics.BaseActivityCallbacks() {
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        Adjust.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        Adjust.onPause()
    }
}
