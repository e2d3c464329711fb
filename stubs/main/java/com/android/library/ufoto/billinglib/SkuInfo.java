package com.android.library.ufoto.billinglib;

/**
 * Stand-in for the billing wrapper's product entry (see Billing): a product type ("inapp" or
 * "subs") and its sku.
 */
public class SkuInfo {
    private final String type;
    private final String sku;

    public SkuInfo(String type, String sku) {
        this.type = type;
        this.sku = sku;
    }

}
