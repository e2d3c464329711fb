package com.cydelor.storyart.common.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.cydelor.adjust.AdjustAnalytics;
import com.cydelor.baseevent.EventManager;
import com.cydelor.baseevent.RecordingProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stat.appsflyer.AppsFlyerStat;
import stat.facebook.FacebookStat;
import stat.firebase.FirebaseStat;

@RunWith(RobolectricTestRunner.class)
public class ActivityEventReporterTest {

    /** MainApplication's start, then an app event: each SDK provider logs what it received. */
    @Test
    public void initStartsTheProvidersAndEventsReachThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityEventReporter.init(app);
        ActivityEventReporter.setLogEnabled(Boolean.FALSE);
        EventManager manager = EventManager.Companion.getInstance();
        assertTrue(manager.getAnalyticsService() instanceof AdjustAnalytics);
        assertTrue(manager.getBillingChannel() instanceof AppsFlyerStat);
        assertTrue(manager.getFileChannel() instanceof FacebookStat);
        assertTrue(manager.getEventChannel() instanceof FirebaseStat);

        EventTracker.onEvent(app, "templates_onresume");
        // The providers may log after onEvent returns, so each tag is polled for up to five
        // seconds rather than read once.
        for (String tag : new String[] {"AppsFlyerStat", "FacebookStat", "FirebaseStat"}) {
            assertTrue(tag, awaitLog(tag, "event :templates_onresume "));
        }
    }

    @Test
    public void lifecycleReachesEveryProvider() throws Exception {
        // Every returned recorder is checked below, so each slot must see the same calls.
        RecordingProvider[] providers = RecordingProvider.installInEverySlot();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ActivityEventReporter.onCreated(activity);
        ActivityEventReporter.onStarted(activity);
        ActivityEventReporter.onResumed(activity);
        ActivityEventReporter.onPaused(activity);
        ActivityEventReporter.onStopped(activity);
        for (RecordingProvider provider : providers) {
            // Five lifecycle calls must produce exactly these three calls, in this order. Any
            // extra call, such as another session on resume, fails here.
            assertEquals(Arrays.asList("initSdk", "startSession", "stopSession"), provider.calls);
        }
    }

    /**
     * Polls every 10 ms for up to 5 s. The message must match exactly, including the trailing
     * space that follows the event name.
     */
    private static boolean awaitLog(String tag, String message) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
            for (ShadowLog.LogItem item : logs) {
                if (item.msg.equals(message)) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }
}
