package com.cydelor.storyart.common.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.baseevent.RecordingProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventsReachEveryRegisteredProvider() throws Exception {
        RecordingProvider[] providers = RecordingProvider.installInEverySlot();
        EventTracker.onEvent(context, "templates_onresume");
        for (RecordingProvider provider : providers) {
            // A name-only onEvent is recorded by each provider as setUserId with the event name.
            assertTrue(provider.received("setUserId templates_onresume"));
        }
        // Fresh recorders, so this check cannot match calls left over from the first event.
        providers = RecordingProvider.installInEverySlot();
        EventTracker.logEvent(context, "edit_addSticker_item_click", "item_name", "heart");
        for (RecordingProvider provider : providers) {
            assertTrue(provider.received("logEvent edit_addSticker_item_click {item_name=heart}"));
        }
    }

    @Test
    public void parametersTravelInACopyWithoutNullValues() throws Exception {
        RecordingProvider provider = RecordingProvider.installInEverySlot()[0];
        Map<String, String> params = new HashMap<>();
        params.put("option", "play");
        // An entry with a null value must be dropped from what the providers receive.
        params.put("MVmaterial_nake", null);
        EventTracker.onEvent(context, "templates_MVmaterial_click", params);
        assertTrue(provider.received("logEvent templates_MVmaterial_click {option=play}"));
        // The caller's map still holds both entries, so the null value is filtered out of a copy
        // and not out of the argument.
        assertEquals(2, params.size());
    }
}
