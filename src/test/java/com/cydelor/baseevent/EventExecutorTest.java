package com.cydelor.baseevent;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cydelor.baseevent.tracking.PurchaseEventInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventExecutorTest {

    /** EventExecutor's names reach the providers' own; purchases go to AppsFlyer's and Adjust's slots only. */
    @Test
    public void callsReachTheProvidersUnderTheirOwnNames() {
        Application app = RuntimeEnvironment.getApplication();
        // A recording provider is put in each of four slots, so every call can be seen per slot.
        RecordingProvider[] providers = RecordingProvider.installInEverySlot();
        // Only slot 0 is initialized directly, so only its calls start with initWithApplication.
        providers[0].initialize(app);
        // Every slot receives this as its own setTrackingEnabled true.
        EventExecutor.Companion.setLogEnabled(Boolean.TRUE);
        PurchaseEventInfo info = new PurchaseEventInfo();
        // Only slots 2 and 3 receive the purchase, as registerCallback with this same info.
        EventExecutor.Companion.trackSubscription(app, info, null);

        assertEquals(Arrays.asList("initWithApplication", "setTrackingEnabled true"), providers[0].calls);
        assertEquals(Collections.singletonList("setTrackingEnabled true"), providers[1].calls);
        for (int slot = 2; slot < 4; slot++) {
            assertEquals(Arrays.asList("setTrackingEnabled true", "registerCallback " + info), providers[slot].calls);
        }
    }
}
