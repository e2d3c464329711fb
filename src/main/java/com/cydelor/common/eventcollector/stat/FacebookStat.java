package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

/**
 * EventCollector's Facebook backend: events go to a Facebook app-events logger.
 */
public class FacebookStat implements StatProvider {
    private AppEventsLogger logger;

    @Override
    public void init(Context context) {
        // Must run before any event call, because logger is null until then.
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void onEvent(Context context, String eventName) {
        logger.logEvent(eventName);
    }

    @Override
    public void onEventWithParams(Context context, String eventName, Map<String, String> params) {
        Bundle bundle = new Bundle();
        // Every value is sent as a string. params must not be null.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        logger.logEvent(eventName, bundle);
    }
}
