package com.android.library.ufoto.billinglib;

import com.android.billingclient.api.Purchase;

/**
 * Stand-in for the billing wrapper's helper (see Billing): a purchase counts once it is in the
 * PURCHASED state.
 */
public class Util {
    public static boolean isPurchased(Purchase purchase) {
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }
}
