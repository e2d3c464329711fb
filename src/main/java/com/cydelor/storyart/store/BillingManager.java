package com.cydelor.storyart.store;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.library.ufoto.billinglib.Billing;
import com.android.library.ufoto.billinglib.SkuInfo;
import com.android.library.ufoto.billinglib.Util;
import com.cydelor.storyart.common.analytics.AnalyticsHelper;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.m.StoryConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide wrapper around the billing library that mirrors purchase state into AppConfig.
 */
public class BillingManager {

    private static volatile BillingManager instance;
    private Billing billing = Billing.getInstance();
    private List<Purchase> purchaseList = null;
    private List<SkuDetails> skuDetailsList = new ArrayList<>();

    /**
     * A null list leaves the purchase state unchanged; a non-null list that has no purchased known
     * SKU sets the state to not purchased.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            boolean purchased = false;

            for (Purchase it : purchases) {
                // Unknown SKUs are skipped, so they never count toward the purchased state.
                if (!isKnownSku(it)) continue;
                if (isPurchased(it)) {
                    purchased = true;

                    StoryConstants
                            .printLog("isPurchased " + it.getSkus());
                    for (String sku : it.getSkus()) {
                        AppConfig.getInstance().recordPurchasedSku(sku);
                    }
                    AppConfig.getInstance().savePurchase(it);
                }
            }

            AppConfig.getInstance().setPurchased(purchased);
        }
    }

    private SkuDetails findSkuDetails(String sku) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (SkuDetails it : skuDetailsList) {
                if (it.getSku().equals(sku)) {
                    return it;
                }
            }
        }
        return null;
    }

    /**
     * Product types must match the store setup: the first three are one-time products, the rest
     * are subscriptions. This list must stay in step with isKnownSku.
     */
    private List<SkuInfo> buildSkuList() {
        List<SkuInfo> list = new ArrayList<>();
        list.add(new SkuInfo("inapp", "forever_vip"));
        list.add(new SkuInfo("inapp", "forever_vip_offer"));
        list.add(new SkuInfo("inapp", "1000d"));
        list.add(new SkuInfo("subs", "1_month_subscribe"));
        list.add(new SkuInfo("subs", "1_year_subscribe"));
        list.add(new SkuInfo("subs", "year_vip_subscribe"));
        list.add(new SkuInfo("subs", "year_subscribe_for_week"));
        return list;
    }

    /**
     * Double-checked locking; the volatile field keeps a half-built instance from being seen by
     * other threads.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    public static boolean isKnownSku(Purchase purchase) {
        if (purchase == null) {
            return false;
        }

        return purchase.getSkus().contains("1000d")
                || purchase.getSkus().contains("1_month_subscribe")
                || purchase.getSkus().contains("1_year_subscribe")
                || purchase.getSkus().contains("year_vip_subscribe")
                || purchase.getSkus().contains("forever_vip") || purchase.getSkus()
                .contains("forever_vip_offer")
                || purchase.getSkus().contains("year_subscribe_for_week");
    }

    public static boolean isPurchased(Purchase purchase) {
        return Util.isPurchased(purchase);
    }

    /**
     * Triggers a product and purchase sync, so a newly registered callback receives current data.
     */
    public void registerCallback(Billing.BillingCallback callback) {
        billing.addBillingCallback(callback);
        syncData();
    }

    public void init(Context context) {
        billing.setDebug(true);
        billing.setHost("https://billing-host.example");
        // The ad id arrives asynchronously, so connecting may start before it is set.
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String s) {
                billing.setGoogleAdId(s);
            }
        });

        List<SkuInfo> skuList = buildSkuList();
        billing.startConnect(context, skuList);

        billing.addBillingCallback(new Billing.BillingCallback() {
            @Override
            public void onConnectedResponse(boolean b) {

            }

            @Override
            public void onPurchaseFailed(BillingResult result) {

            }

            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                boolean purchased = Util.isPurchased(purchase);
                // A single successful purchase sets the global purchased flag from that purchase
                // alone.
                AppConfig.getInstance().setPurchased(purchased);
            }

            @Override
            public void onQueryPurchasedResponse(List<Purchase> purchases) {
                BillingManager.this.handlePurchases(purchases);
            }

            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
                if (skuDetails != null) {
                    // Details are appended on every response and never cleared, so repeated syncs
                    // add duplicates; findSkuDetails returns the first match.
                    BillingManager.this.skuDetailsList.addAll(skuDetails);
                }
            }
        });
    }

    public boolean isSkuPurchased(String sku) {
        // purchaseList is never assigned here, so this returns false unless a list is set
        // elsewhere.
        if (purchaseList != null) {
            for (Purchase it : purchaseList) {
                if (it.getSkus().contains(sku)) {
                    return Util.isPurchased(it);
                }
            }
        }
        return false;
    }

    public void launchPurchase(Activity act, String sku) {
        billing.launchPurchase(act, sku);
    }

    public void trackPurchaseSuccess(Context context, Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // Without cached SKU details nothing is tracked, not even the analytics purchase report.
        SkuDetails details = findSkuDetails(purchase.getSkus().get(0));
        if (details != null) {
            if (details.getSku().equalsIgnoreCase("1_month_subscribe")) {
                EventTracker.trackEvent(context, "subscribe_1month_success");
                EventTracker.trackEventWithParam(context,
                        "subscribe_month_year_success", "option", "month");

            } else if (details.getSku().equalsIgnoreCase("1_year_subscribe")) {
                EventTracker.trackEvent(context,
                        "subscribe_1year_success");
                EventTracker.trackEventWithParam(context,
                        "subscribe_month_year_success", "option", "year");
            } else if (details.getSku().equalsIgnoreCase("forever_vip")) {
                EventTracker.trackEvent(context,
                        "subscribe_purchaseVIP_success");
                EventTracker.trackEventWithParam(context,
                        "subscribe_month_year_success", "option", "purchaseVIP");
            } else if (details.getSku().equalsIgnoreCase("year_vip_subscribe")) {
                EventTracker.trackEvent(context,
                        "subscribe_1year_offer_success");
                EventTracker.trackEventWithParam(context,
                        "subscribe_month_year_success", "option", "year_offer");
            } else if (details.getSku().equalsIgnoreCase("forever_vip_offer")) {
                EventTracker.trackEvent(context, "subscribe_forever_offer");
                EventTracker.trackEventWithParam(context,
                        "subscribe_month_year_success", "option", "VIP_offer");
            } else if (details.getSku().equalsIgnoreCase("year_subscribe_for_week")) {
                EventTracker.trackEvent(context, "subscribe_year_for_week_success");
                EventTracker.trackEventWithParam(context, "subscribe_month_year_success", "option",
                        "subscribe_year_for_week_success");
            }

            AnalyticsHelper.reportPurchase(context, details);
        }
    }

    public void unregisterCallback(Billing.BillingCallback callback) {
        billing.removeBillingCallback(callback);
    }

    /**
     * Products are requested before purchases, and results arrive through the registered
     * callbacks.
     */
    public void syncData() {
        syncProducts();
        syncPurchases();
    }

    public void syncPurchases() {
        billing.syncPurchaseList();
    }

    public void syncProducts() {
        billing.syncProductInfo();
    }
}
