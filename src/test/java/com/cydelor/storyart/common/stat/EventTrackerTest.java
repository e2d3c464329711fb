package com.cydelor.storyart.common.stat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydelor.baseevent.RecordingProvider;

import java.util.Arrays;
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
            assertEquals(Arrays.asList("setUserId templates_onresume"), provider.await(1));
        }
        providers = RecordingProvider.installInEverySlot();
        EventTracker.logEvent(context, "edit_addSticker_item_click", "item_name", "heart");
        for (RecordingProvider provider : providers) {
            assertEquals(Arrays.asList("logEvent edit_addSticker_item_click {item_name=heart}"),
                    provider.await(1));
        }
    }

    @Test
    public void parametersTravelInACopyWithoutNullValues() throws Exception {
        RecordingProvider provider = RecordingProvider.installInEverySlot()[0];
        Map<String, String> params = new HashMap<>();
        params.put("option", "play");
        params.put("MVmaterial_nake", null);
        EventTracker.onEvent(context, "templates_MVmaterial_click", params);
        assertEquals(Arrays.asList("logEvent templates_MVmaterial_click {option=play}"), provider.await(1));
        assertEquals(2, params.size());
    }
}
