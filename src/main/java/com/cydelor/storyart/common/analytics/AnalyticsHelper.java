/*
 * Sends ad and purchase data through the Adjust SDK and a shared event executor. fetchGoogleAdId
 * passes the device's Google advertising ID to a caller-supplied callback, and reportPurchase
 * turns Play Billing SKU details into a purchase event.
 */
package com.cydelor.storyart.common.analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.android.billingclient.api.SkuDetails;
import com.cydelor.baseevent.EventExecutor;
import com.cydelor.baseevent.tracking.PurchaseEventInfo;

public class AnalyticsHelper {
  public static void fetchGoogleAdId(final Context context, final AdIdCallback callback) {
    Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
      @Override
      public void onGoogleAdIdRead(String adId) {
        // A null callback is allowed, and the ID that was read is then dropped.
        if (callback != null) {
          callback.getDeviceIdsRead(adId);
        }
      }
    });
  }

  public static void reportPurchase(Context context, SkuDetails skuDetails) {
    // Prices arrive in micros, so 4990000 becomes 4.99f.
    float skuPrice = (float) skuDetails.getPriceAmountMicros() / (1000f * 1000);
    String type = skuDetails.getType();
    String sku = skuDetails.getSku();
    String currency = skuDetails.getPriceCurrencyCode();

    PurchaseEventInfo info = new PurchaseEventInfo();
    info.setAdjustEventToken("nzvrpd");
    info.setAfRevenue(String.valueOf(skuPrice));
    info.setEventCurrency(currency);
    info.setProductId(sku);
    info.setAfContentType(type);
    // The SKU fills both the product ID and the content ID.
    info.setAfContentId(skuDetails.getSku());

    EventExecutor.Companion.trackSubscription(context, info, null);
  }

  public interface AdIdCallback {
    void getDeviceIdsRead(String adId);
  }
}
