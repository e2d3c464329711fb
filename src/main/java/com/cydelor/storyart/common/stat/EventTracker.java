package com.cydelor.storyart.common.stat;

import android.content.Context;

import com.cydelor.baseevent.EventExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event calls. Each goes to every registered analytics provider through EventExecutor;
 * parameters travel in a new map, because EventExecutor strips null entries from the map it gets.
 */
public class EventTracker {

    public static void onEvent(Context context, String eventName) {
        EventExecutor.Companion.trackEvent(context, eventName);
    }

    public static void onEvent(Context context, String eventName, Map<String, String> params) {
        // params must not be null. The copy keeps the caller's map, even an unmodifiable one,
        // untouched.
        EventExecutor.Companion.trackEventWithParams(context, eventName, new HashMap<>(params));
    }

    public static void onEventParam(Context context, String eventName, String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        // Per the stripping rule above, a null value leaves this event with no parameters.
        params.put(key, value);
        EventExecutor.Companion.trackEventWithParams(context, eventName, params);
    }

    /**
     * This and every overload below only forward to onEvent or onEventParam.
     */
    public static void trackEvent(Context context, String eventName) {
        onEvent(context, eventName);
    }

    public static void trackEvent(Context context, String eventName, String key, String value) {
        onEventParam(context, eventName, key, value);
    }

    public static void trackEventWithParam(Context context, String eventName, String key, String value) {
        onEventParam(context, eventName, key, value);
    }

    public static void trackEventWithParams(Context context, String eventName, Map<String, String> params) {
        onEvent(context, eventName, params);
    }

    public static void logEvent(Context context, String eventName) {
        onEvent(context, eventName);
    }

    public static void logEvent(Context context, String eventName, String key, String value) {
        onEventParam(context, eventName, key, value);
    }

    public static void logEventParams(Context context, String eventName, Map<String, String> params) {
        onEvent(context, eventName, params);
    }
}
