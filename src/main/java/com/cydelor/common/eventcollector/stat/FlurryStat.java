package com.cydelor.common.eventcollector.stat;

import android.content.Context;

import java.util.Map;

/**
 * Plain stand-in for EventCollector's Flurry backend: the project references no Flurry SDK, so
 * every call does nothing.
 */
public class FlurryStat implements StatProvider {
    /**
     * Nothing is set up here, so the other calls need no prior init.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void onEvent(Context context, String eventName) {
    }

    @Override
    public void onEventWithParams(Context context, String eventName, Map<String, String> params) {
    }
}
