package com.cydelor.baseevent;

import android.app.Application;
import android.content.Context;

import com.cydelor.baseevent.tracking.PurchaseEventInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A provider for any EventManager slot that records each call it receives, as "method argument".
 */
public class RecordingProvider implements TokenAnalyticsProvider, CallbackAnalyticsProvider,
        LoggingAnalyticsProvider {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /** Installs a new recorder in the four slots the providers use and returns them in slot order. */
    public static RecordingProvider[] installInEverySlot() {
        RecordingProvider[] all = {new RecordingProvider(), new RecordingProvider(),
                new RecordingProvider(), new RecordingProvider()};
        EventManager.Companion.getInstance().setEventChannel(all[0]);
        EventManager.Companion.getInstance().setFileChannel(all[1]);
        EventManager.Companion.getInstance().setBillingChannel(all[2]);
        EventManager.Companion.getInstance().setAnalyticsService(all[3]);
        return all;
    }

    /** Waits up to five seconds for count calls; events arrive on EventExecutor's pool. */
    public List<String> await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (calls.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    @Override public void initSdk(Context context) { calls.add("initSdk"); }
    @Override public boolean initWithApplication(Application application) { calls.add("initWithApplication"); return true; }
    @Override public void setTrackingEnabled(Boolean enabled) { calls.add("setTrackingEnabled " + enabled); }
    @Override public void setUserId(Context context, String userId) { calls.add("setUserId " + userId); }
    @Override public void registerCallback(Context context, PurchaseEventInfo info) { calls.add("registerCallback " + info); }
    @Override public void startSession(Context context) { calls.add("startSession"); }
    @Override public void stopSession(Context context) { calls.add("stopSession"); }
    @Override public void logEvent(Context context, String name, Map<String, String> params) { calls.add("logEvent " + name + " " + params); }
    @Override public void reportToken(String tokenId) { calls.add("reportToken " + tokenId); }
    @Override public void reportCallbackId(String callbackId) { calls.add("reportCallbackId " + callbackId); }
    @Override public void reportLogId(String logId) { calls.add("reportLogId " + logId); }
}
