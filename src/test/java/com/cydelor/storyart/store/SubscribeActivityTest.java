package com.cydelor.storyart.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.storyart.config.AppConfig;

import instagramstory.maker.unfold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The subscribe screen as the guide opens it: products from the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    @Test
    public void purchaseAnswersUnpaidAndLeavingOffersTheTrialThenReturnsToMain() {
        Application app = RuntimeEnvironment.getApplication();
        // AppConfig is a shared singleton, so its context is set before BillingManager.init.
        AppConfig.getInstance().appContext = app;
        BillingManager.getInstance().init(app);
        Intent intent = new Intent(app, SubscribeActivity.class)
                .putExtra("goto_mainactivity", true).putExtra("key_back_to_main", true);
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout products = activity.findViewById(R.id.subscribe_product_list);
        // One row per product, seven in all, in the same order as BillingManager's list, so
        // forever_vip comes first.
        assertEquals(7, products.getChildCount());
        assertEquals("forever_vip", ((TextView) products.getChildAt(0)).getText().toString());
        // The purchase fails here: the status line shows the failure text and VIP stays off.
        products.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = activity.findViewById(R.id.subscribe_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.subscribe_purchase_failed), status.getText().toString());
        assertFalse(AppConfig.getInstance().isVip());

        // Back first offers the free trial dialog and leaves the activity running; only closing
        // the dialog finishes it.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FreeTrialDialog);
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.check_close_icon).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("com.cydelor.storyart.app.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Home, Settings and the editors start the same screen by this class name.
        assertNotNull(app.getPackageManager().resolveActivity(
                new Intent().setClassName(app, "com.cydelor.storyart.app.ExtendSubscribeActivity"), 0));
    }
}
