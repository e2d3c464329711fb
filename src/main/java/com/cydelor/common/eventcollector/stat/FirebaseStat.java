package com.cydelor.common.eventcollector.stat;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * EventCollector's Firebase backend: events and user properties go to Firebase Analytics.
 */
public class FirebaseStat implements StatProvider {
    private FirebaseAnalytics analytics;

    @Override
    public void init(Context context) {
        // The application context is used so the instance holds no activity.
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    @Override
    public void onEvent(Context context, String eventName) {
        // A null bundle logs the event with no parameters.
        analytics.logEvent(eventName, null);
    }

    @Override
    public void onEventWithParams(Context context, String eventName, Map<String, String> params) {
        Bundle bundle = new Bundle();
        // Every value is sent as a string. params must not be null.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        analytics.logEvent(eventName, bundle);
    }

    @Override
    public void setUserProperty(Context context, String key, String value) {
        analytics.setUserProperty(key, value);
    }
}
