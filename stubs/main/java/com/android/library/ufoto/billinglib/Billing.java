package com.android.library.ufoto.billinglib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's billing wrapper around Play Billing (not served; there is no store
 * here). It answers unpaid: startConnect connects and then reports the product details of the
 * SKUs it was given (id, type and title only: there is no store to price them) and the purchases
 * it holds, which stay empty; launchPurchase always reports a failed purchase. Only a test's own
 * call to setPurchases puts a purchase in. Callbacks arrive on the main thread, as Play
 * Billing's do.
 */
public class Billing {
    private static final Billing INSTANCE = new Billing();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BillingCallback> callbacks = new ArrayList<>();
    private final List<SkuInfo> skus = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean connected;
    private boolean debug;
    private String host;
    private String googleAdId;

    public static Billing getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setGoogleAdId(String googleAdId) {
        this.googleAdId = googleAdId;
    }

    public synchronized void addBillingCallback(BillingCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeBillingCallback(BillingCallback callback) {
        callbacks.remove(callback);
    }

    /** Connects, then syncs product info and purchases, as the wrapper does once connected. */
    public void startConnect(Context context, List<SkuInfo> skuList) {
        post(() -> {
            synchronized (this) {
                skus.clear();
                skus.addAll(skuList);
                connected = true;
            }
            for (BillingCallback cb : callbacks()) {
                cb.onConnectedResponse(true);
            }
            syncProductInfo();
            syncPurchaseList();
        });
    }

    public void syncPurchaseList() {
        post(() -> {
            List<Purchase> list;
            synchronized (this) {
                list = new ArrayList<>(purchases);
            }
            for (BillingCallback cb : callbacks()) {
                cb.onQueryPurchasedResponse(list);
            }
        });
    }

    public void syncProductInfo() {
        post(() -> {
            List<SkuDetails> details = new ArrayList<>();
            synchronized (this) {
                for (SkuInfo info : skus) {
                    try {
                        details.add(new SkuDetails(new JSONObject().put("productId", info.getSku())
                                .put("type", info.getType()).put("title", info.getSku()).toString()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (BillingCallback cb : callbacks()) {
                cb.onSkuDetailsResponse(details);
            }
        });
    }

    /** No store can take a payment here, so every purchase attempt fails. */
    public void launchPurchase(Activity activity, String sku) {
        BillingResult result = BillingResult.newBuilder()
                .setResponseCode(connected ? BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                        : BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                .setDebugMessage("billing stand-in: no store, " + sku + " not purchased").build();
        post(() -> {
            for (BillingCallback cb : callbacks()) {
                cb.onPurchaseFailed(result);
            }
        });
    }

    /** For tests only: the purchases the store holds for this user, reported by syncPurchaseList. */
    public synchronized void setPurchases(List<Purchase> list) {
        purchases.clear();
        purchases.addAll(list);
    }

    private synchronized List<BillingCallback> callbacks() {
        return new ArrayList<>(callbacks);
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    public interface BillingCallback {
        void onConnectedResponse(boolean connected);

        void onPurchaseFailed(BillingResult result);

        void onPurchaseSuccess(Purchase purchase);

        void onQueryPurchasedResponse(List<Purchase> purchases);

        void onSkuDetailsResponse(List<SkuDetails> skuDetails);
    }
}
