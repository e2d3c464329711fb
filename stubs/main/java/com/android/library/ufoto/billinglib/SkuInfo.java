package com.android.library.ufoto.billinglib;

/**
 * Part of the stand-in for the maker's billing wrapper (not served): a product the app asks
 * for, by Play Billing type ("inapp" or "subs") and product id.
 */
public class SkuInfo {
    private final String type;
    private final String sku;

    public SkuInfo(String type, String sku) {
        this.type = type;
        this.sku = sku;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }
}
