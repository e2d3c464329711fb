package com.melnetor.gallery.stat;

import android.content.Context;

import com.cydelor.common.eventcollector.EventCollector;

import java.util.Collections;

/** The gallery's analytics events, handed to EventCollector. */
public class OnEvent {
    public static void onEventWithoutArgs(Context context, String event) {
        EventCollector.onEvent(context, event);
    }

    public static void onEventWithArgs(Context context, String event, String key, String value) {
        // Sends one key-value pair in a read-only map.
        EventCollector.onEvent(context, event, Collections.singletonMap(key, value));
    }
}
