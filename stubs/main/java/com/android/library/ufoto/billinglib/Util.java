package com.android.library.ufoto.billinglib;

import com.android.billingclient.api.Purchase;

/** Part of the stand-in for the maker's billing wrapper (not served). */
public class Util {
    public static boolean isPurchased(Purchase purchase) {
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }
}
