package com.cydelor.storyart.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.library.ufoto.billinglib.Billing;
import com.cydelor.storyart.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** BillingManager at the Application's start, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Each details response is recorded as "type sku" so both the kind and the order of the
     * products are compared in one list.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> products = new ArrayList<>();
    private final Billing.BillingCallback recorder = new Billing.BillingCallback() {
        @Override public void onConnectedResponse(boolean connected) { }
        @Override public void onPurchaseFailed(BillingResult result) { }
        @Override public void onPurchaseSuccess(Purchase purchase) { }
        @Override public void onQueryPurchasedResponse(List<Purchase> purchases) { }
        @Override public void onSkuDetailsResponse(List<SkuDetails> details) {
            for (SkuDetails it : details) {
                products.add(it.getType() + " " + it.getSku());
            }
        }
    };

    /** A purchase as the store would report it, made by the test itself. */
    static Purchase purchase(String sku) throws Exception {
        // The JSON carries productId, purchaseState and a token of "t-" plus the SKU; the
        // signature is a fixed string.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\"}", "sig");
    }

    @Before
    public void setUp() {
        // AppConfig is a singleton shared by every test, so its context is set again before each
        // one.
        AppConfig.getInstance().appContext = app;
    }

    @After
    public void tearDown() {
        // Billing and BillingManager are singletons that outlive a test, so the purchases are
        // cleared and the recorder removed for the next test.
        Billing.getInstance().setPurchases(Collections.<Purchase>emptyList());
        BillingManager.getInstance().unregisterCallback(recorder);
    }

    @Test
    public void initConnectsAndSyncsPurchasesAndProducts() throws Exception {
        Billing.getInstance().setPurchases(Arrays.asList(purchase("forever_vip")));
        BillingManager.getInstance().init(app);
        // Idling the main looper runs whatever init posted, so the asserts below see the synced
        // purchases.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConfig.getInstance().isVip());
        assertTrue(BillingManager.getInstance().isSkuPurchased("forever_vip"));
        assertFalse(BillingManager.getInstance().isSkuPurchased("1000d"));

        // Registering after init still delivers the product details, once the looper has idled.
        BillingManager.getInstance().registerCallback(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // Seven products: the three in-app ones first, then the four subscriptions.
        assertEquals(Arrays.asList("inapp forever_vip", "inapp forever_vip_offer", "inapp 1000d",
                "subs 1_month_subscribe", "subs 1_year_subscribe", "subs year_vip_subscribe",
                "subs year_subscribe_for_week"), products);
    }

    @Test
    public void onlyKnownSkusMakeTheUserVip() throws Exception {
        Billing.getInstance().setPurchases(Arrays.asList(purchase("another_apps_vip")));
        BillingManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.getInstance().isVip());
        // Only this app's SKUs count, so a purchase of any other SKU never makes the user VIP.
        assertFalse(BillingManager.isKnownSku(purchase("another_apps_vip")));
        assertTrue(BillingManager.isKnownSku(purchase("year_subscribe_for_week")));
    }

    @Test
    public void repeatedSyncsKeepOneDetailsEntryPerSku() throws Exception {
        BillingManager.getInstance().init(app);
        BillingManager.getInstance().syncData();
        BillingManager.getInstance().syncProducts();
        shadowOf(Looper.getMainLooper()).idle();
        // skuDetailsList is private, so it is read by reflection. Three syncs must leave 7
        // entries, one per SKU, not 21.
        Field field = BillingManager.class.getDeclaredField("skuDetailsList");
        field.setAccessible(true);
        assertEquals(7, ((List<?>) field.get(BillingManager.getInstance())).size());
    }
}
