package com.cydelor.storyart.common.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.SkuDetails;
import com.cydelor.storyart.common.stat.ActivityEventReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    /** The purchase reaches AppsFlyer as af_subscribe and Adjust with the token nzvrpd. */
    @Test
    public void purchaseReachesAppsFlyerAndAdjustWithItsFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The reporter must be initialised before a purchase is reported.
        ActivityEventReporter.init(app);
        // 4990000 micros / 1,000,000 = 4.99 USD.
        SkuDetails sku = new SkuDetails("{\"productId\":\"vip_year\",\"type\":\"subs\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}");
        AnalyticsHelper.reportPurchase(app, sku);
        assertTrue(logged("AppsFlyerStat", "sendSubscribeInfo prarms:af_revenue:4.99;"
                + "af_content_type:subs;af_content_id:vip_year;af_currency:USD;"));
        // Messages are matched exactly, including the full-width colons in some fields.
        assertTrue(logged("AdjustStat", "sendSubscribeInfo, EventToken：nzvrpd,revenue:4.99,"
                + "currency：USD,orderId:vip_year,af_content_type：subs"));
        // formatPrice logs the amount with three decimals.
        assertTrue(logged("formatPrice", "4.990"));
    }

    /**
     * True if any message under the tag equals the given text exactly.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
