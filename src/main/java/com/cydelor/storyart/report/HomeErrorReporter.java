/*
 * Sends an error string as the home_error_reason parameter of a home_request_error analytics
 * event, and skips it when no app context is set.
 */
package com.cydelor.storyart.report;

import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.config.AppConfig;

public class HomeErrorReporter extends EventTracker {

    public static void reportError(String error) {
        if (AppConfig.getInstance().appContext != null) {
            onEventParam(AppConfig.getInstance().appContext.getApplicationContext(), "home_request_error", "home_error_reason", error);
        }
    }

}
