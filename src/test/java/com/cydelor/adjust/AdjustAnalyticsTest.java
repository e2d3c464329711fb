package com.cydelor.adjust;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.cydelor.baseevent.EventManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdjustAnalyticsTest {

    /** Adjust's attribution callback fills AttributionInfo and stores it in app_data. */
    @Test
    public void attributionCallbackStoresTheAttribution() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With an empty token, start still installs the service. Its config is read through
        // reflection because the field is not public.
        AdjustAnalytics.Companion.start(app, "");
        Field field = AdjustAnalytics.class.getDeclaredField("config");
        field.setAccessible(true);
        AdjustConfig config = (AdjustConfig) field.get(EventManager.Companion.getInstance().getAnalyticsService());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = "abc123";
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        attribution.adid = "f00d";
        // The listener is called directly, so no Adjust server is involved.
        config.onAttributionChangedListener.onAttributionChanged(attribution);

        // The fields are stored in a fixed order, and unset ones are written as the text "null".
        assertEquals("trackerToken:abc123,trackerName:Organic,network:Organic,campaign:null,"
                        + "adgroup:null,creative:null,clickLabel:null,adid:f00d",
                app.getSharedPreferences("app_data", Context.MODE_PRIVATE)
                        .getString("adjust_attribution", null));
    }
}
