package com.android.library.ufoto.billinglib;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's billing wrapper (not served). There is no store here: it connects,
 * owns nothing, lists no products and refuses every purchase, so the app stays unpaid. Only a
 * test's own call to deliverPurchase hands a purchase to the callbacks.
 */
public class Billing {
    private static final Billing INSTANCE = new Billing();
    private final List<BillingCallback> callbacks = new ArrayList<>();

    public static Billing getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
    }

    public void setHost(String host) {
    }

    public void setGoogleAdId(String adId) {
    }

    public void addBillingCallback(BillingCallback callback) {
        callbacks.add(callback);
    }

    public void removeBillingCallback(BillingCallback callback) {
        callbacks.remove(callback);
    }

    private List<BillingCallback> callbacks() {
        return new ArrayList<>(callbacks);
    }

    public void startConnect(Context context, List<SkuInfo> skus) {
        for (BillingCallback callback : callbacks()) {
            callback.onConnectedResponse(true);
        }
    }

    public void syncPurchaseList() {
        for (BillingCallback callback : callbacks()) {
            callback.onQueryPurchasedResponse(Collections.<Purchase>emptyList());
        }
    }

    public void syncProductInfo() {
        for (BillingCallback callback : callbacks()) {
            callback.onSkuDetailsResponse(Collections.<SkuDetails>emptyList());
        }
    }

    public void launchPurchase(Activity activity, String sku) {
        BillingResult refused = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                .setDebugMessage("No store on this machine")
                .build();
        for (BillingCallback callback : callbacks()) {
            callback.onPurchaseFailed(refused);
        }
    }

    /** For tests only: hands a purchase the test made itself to the callbacks. */
    public void deliverPurchase(Purchase purchase) {
        for (BillingCallback callback : callbacks()) {
            callback.onPurchaseSuccess(purchase);
        }
    }

    public interface BillingCallback {
        void onConnectedResponse(boolean connected);

        void onPurchaseFailed(BillingResult result);

        void onPurchaseSuccess(Purchase purchase);

        void onQueryPurchasedResponse(List<Purchase> purchases);

        void onSkuDetailsResponse(List<SkuDetails> skuDetails);
    }
}
