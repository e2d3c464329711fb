package com.cydelor.common.eventcollector.stat;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * One analytics backend behind EventCollector. A call a backend has no use for does nothing.
 */
public interface StatProvider {
    /**
     * The backends shown need this before any event call.
     */
    void init(Context context);

    void onEvent(Context context, String eventName);

    void onEventWithParams(Context context, String eventName, Map<String, String> params);

    /**
     * The backend's online setting for key, or null when it keeps none.
     */
    default String getParam(Context context, String key) { return null; }

    /**
     * The activity lifecycle hooks do nothing unless a backend overrides them.
     */
    default void onCreate(Activity activity) { }

    default void onResume(Activity activity) { }

    default void onPause(Activity activity) { }

    /**
     * Begin and end form a timed pair. A backend that does not time events ignores both.
     */
    default void onEventBegin(Context context, String eventName, String paramsKey) { }

    default void onEventEnd(Context context, String eventName, String paramsKey) { }

    default void setUserProperty(Context context, String key, String value) { }

    default void reportError(Context context, String errorMsg) { }

    default void updateOnlineConfig(Context context) { }

    default void setDebugMode(Boolean debug) { }
}
