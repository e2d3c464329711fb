/*
 * Two stateless helpers for the subscription screen. One decides from the "free_collage_save"
 * preferences whether to show a save tip. The other starts the subscribe activity by class name
 * with a custom animation.
 */
package com.cydelor.storyart.m

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.cydelor.storyart.R
import com.cydelor.storyart.config.AppConfig

class SubscribeHelper {

    companion object {
        /**
         * Should show Tip when free_collage save or not(first time or out of 24 hours)
         */
        fun shouldShowSaveTip(appContext: Context): Boolean {
            val preferences = appContext.applicationContext.getSharedPreferences(
                "free_collage_save",
                Context.MODE_PRIVATE
            )
            // Reads 0 when nothing is stored yet, so the first call always counts as more than 24
            // hours since the last tip.
            val currentTime = preferences.getLong("current_save_time", 0)
            val editor = preferences.edit()

            var isShowDialogTime = false
            // 86400000 ms is 24 hours. The stored time is refreshed once the window has passed,
            // even when VIP makes the result false.
            if (System.currentTimeMillis() - currentTime > 86400000) {
                editor.putLong(
                    "current_save_time",
                    System.currentTimeMillis()
                ).apply()
                isShowDialogTime = true
            }

            val preferencesIsFirstSave =
                preferences.getBoolean("free_collage_is_first_save", true)
            if (preferencesIsFirstSave) {
                editor.putBoolean("free_collage_is_first_save", false).apply()
            }
            // Example: the first call returns true; a call one hour later returns false; a call 25
            // hours later returns true again. Every call returns false while isVipAdsEnabled is
            // set.
            return ((isShowDialogTime || preferencesIsFirstSave) && !AppConfig.getInstance()
                .isVipAdsEnabled)
        }

        /**
         * Open ExtendSubscribeActivity
         */
        fun openExtendSubscribe(appContext: Activity) {
            val intent = Intent()
            intent.component = ComponentName(
                appContext.packageName,
                "com.cydelor.storyart.app.ExtendSubscribeActivity"
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("free_collage_first_start_subscribe_flag", true)
            intent.putExtra("from_storyedit_start_subscribe_flag", true)
            intent.putExtra("from_storyeditactivity", true)
            appContext.startActivity(intent)
            // Called right after startActivity so that the custom animations apply to this
            // transition.
            appContext.overridePendingTransition(
                R.anim.subscribe_activity_open,
                R.anim.subscribe_slient
            )
        }
    }
}
