package com.cydelor.storyart.common.stat;

import android.app.Activity;
import android.app.Application;

import com.cydelor.adjust.AdjustAnalytics;
import com.cydelor.baseevent.EventExecutor;
import com.cydelor.common.utils.DeviceUtils;

import stat.appsflyer.AppsFlyerStat;
import stat.facebook.FacebookStat;
import stat.firebase.FirebaseStat;

/**
 * Starts the analytics providers and hands the activity lifecycle to them through EventExecutor.
 */
public class ActivityEventReporter {

    /**
     * Fills EventManager's slots: Adjust, AppsFlyer, Facebook and Firebase. The ids and keys are
     * the manifest's meta-data settings.
     */
    public static void init(Application application) {
        AdjustAnalytics.Companion.start(application,
                DeviceUtils.getMetaDataOrDefault(application, "adjust_app_token", ""));
        AppsFlyerStat.Companion.init(application,
                DeviceUtils.getMetaDataOrDefault(application, "appsflyer_dev_key", ""));
        FacebookStat.Companion.init(application,
                DeviceUtils.getMetaDataOrDefault(application, "com.facebook.sdk.ApplicationId", ""));
        // Firebase takes no key from the manifest here.
        FirebaseStat.Companion.init(application);
    }

    /**
     * Passed straight to EventExecutor, for every provider at once.
     */
    public static void setLogEnabled(Boolean enabled) {
        EventExecutor.Companion.setLogEnabled(enabled);
    }

    /**
     * Created and stopped are not forwarded. Only started, resumed and paused reach EventExecutor.
     */
    public static void onCreated(Activity activity) {
    }

    public static void onStarted(Activity activity) {
        EventExecutor.Companion.onActivityStarted(activity);
    }

    public static void onResumed(Activity activity) {
        EventExecutor.Companion.onActivityResumed(activity);
    }

    public static void onPaused(Activity activity) {
        EventExecutor.Companion.onActivityPaused(activity);
    }

    public static void onStopped(Activity activity) {
    }
}
