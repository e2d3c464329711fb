package com.cydelor.storyart.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.library.ufoto.billinglib.Billing;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.setting.feedback.FeedbackActivity;
import com.cydelor.storyart.store.BillingManager;
import com.cydelor.watermark.WatermarkManager;
import com.kyleduo.switchbutton.SwitchButton;

import instagramstory.maker.unfold.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as the main screen's settings button starts it, row by row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingActivity activity;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // What the Application's start does before any screen opens. The singleton outlives a
        // test's application here, so the prefs it kept from an earlier test are let go first.
        Field prefs = WatermarkManager.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(WatermarkManager.getInstance(), null);
        AppConfig.getInstance().appContext = app;
        WatermarkManager.getInstance().context = app;
    }

    @After
    public void unpaid() {
        // Billing is a singleton, so purchases are cleared after each test to keep a subscriber
        // state from reaching the next one.
        Billing.getInstance().setPurchases(Collections.<Purchase>emptyList());
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.setting_recycler_view);
    }

    /**
     * The view holder is null for a row that is not laid out. The tall w360dp-h900dp screen keeps
     * all 11 rows bound.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent click(int position) {
        row(position).performClick();
        // A rebind waits for the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowDoesItsJobForAUserWhoHasNotPaid() {
        open();
        // Row 10 is a bare TextView holding the version name.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.store_vip_description).getVisibility());
        assertEquals("1.0", ((TextView) row(10)).getText().toString());

        Intent subscribe = click(0);
        assertEquals("com.cydelor.storyart.app.ExtendSubscribeActivity", subscribe.getComponent().getClassName());
        // key_subs_from tells the subscribe screen where it was opened: "3" from this row, "4"
        // from the watermark row.
        assertEquals("3", subscribe.getStringExtra("key_subs_from"));

        // The rate row opens a dialog and starts no activity.
        assertNull(click(2));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_rate_5_star) != null);
        ShadowDialog.getLatestDialog().dismiss();

        Intent follow = click(3);
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals(SettingActivity.FOLLOW_US_URL, follow.getDataString());
        assertEquals(SettingActivity.FOLLOW_FB_US_URL, click(4).getDataString());

        Intent chooser = click(5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text begins with the share string and a newline; the rest is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.setting_share_app_text) + "\n"));

        // The watermark stays on without a subscription; the row offers one instead.
        SwitchButton watermarkSwitch = row(6).findViewById(R.id.setting_sb_md);
        // Without a subscription the switch shows as checked.
        assertTrue(watermarkSwitch.isChecked());
        Intent watermark = click(6);
        assertEquals("com.cydelor.storyart.app.ExtendSubscribeActivity", watermark.getComponent().getClassName());
        assertEquals("4", watermark.getStringExtra("key_subs_from"));
        // Clicking the row opens the subscribe screen but leaves the watermark on.
        assertTrue(WatermarkManager.getInstance().isWatermarkEnabled());

        Intent qa = click(8);
        assertEquals(SettingWebActivity.class.getName(), qa.getComponent().getClassName());
        SettingWebActivity web = Robolectric.buildActivity(SettingWebActivity.class, qa).setup().get();
        assertEquals(app.getString(R.string.setting_qa),
                ((TextView) web.findViewById(R.id.setting_web_title)).getText().toString());
        assertEquals(SettingActivity.QA_URL, shadowOf((WebView) web.findViewById(R.id.setting_web_view)).getLastLoadedUrl());

        assertEquals(FeedbackActivity.class.getName(), click(9).getComponent().getClassName());
        // The version row starts nothing.
        assertNull(click(10));
    }

    @Test
    public void aSubscriberTurnsTheWatermarkOffAndOnAndSkipsTheSubscribeRow() throws Exception {
        // A forever_vip purchase with purchaseState 0. BillingManager.init reads it, and after the
        // looper runs, AppConfig must report VIP.
        Billing.getInstance().setPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"forever_vip\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "sig")));
        BillingManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConfig.getInstance().isVip());
        open();

        assertEquals(View.GONE, row(0).findViewById(R.id.store_vip_description).getVisibility());
        // For a subscriber the subscribe row starts nothing.
        assertNull(click(0));

        // For a subscriber the click toggles the watermark off and starts nothing. The getBoolean
        // default of true makes a missing key fail.
        assertNull(click(6));
        assertFalse(app.getSharedPreferences("config_pref", 0).getBoolean("switch_watermark_tag", true));
        assertFalse(WatermarkManager.getInstance().isWatermarkEnabled());
        assertFalse(((SwitchButton) row(6).findViewById(R.id.setting_sb_md)).isChecked());

        // A second click turns it back on. The default of false here means the key must exist and
        // be true.
        click(6);
        assertTrue(app.getSharedPreferences("config_pref", 0).getBoolean("switch_watermark_tag", false));
        assertTrue(((SwitchButton) row(6).findViewById(R.id.setting_sb_md)).isChecked());
    }
}
