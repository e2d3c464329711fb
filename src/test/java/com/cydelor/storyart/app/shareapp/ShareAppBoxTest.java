package com.cydelor.storyart.app.shareapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.library.ufoto.billinglib.Billing;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.store.BillingManager;

import instagramstory.maker.unfold.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's share box: a dialog for a user who has not paid, straight to sharing for a subscriber. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppBoxTest {
    /**
     * Billing is a shared instance. unpaid() drops the purchase this test sets.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        Billing.getInstance().setPurchases(Collections.<Purchase>emptyList());
    }

    private void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_send_to_string), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // %3D is an encoded '=', so the referrer decodes to utm_source=setting_share.
        assertEquals(app.getString(R.string.setting_share_app_text) + "\n"
                        + "https://play.google.com/store/apps/details?id=instagramstory.maker.unfold&referrer=utm_source%3Dsetting_share",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theBoxSharesThroughTheDialogUnlessTheUserSubscribed() throws Exception {
        // Set before the box is built, for code that reads the app context from AppConfig.
        AppConfig.getInstance().appContext = app;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareAppBox box = new ShareAppBox(activity);

        box.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        CharSequence tip = ((TextView) dialog.findViewById(R.id.share_dialog_box_tip_txt)).getText();
        // The highlight span must cover exactly the str_share_link_tip_msg text inside the tip.
        ForegroundColorSpan highlight = ((Spanned) tip).getSpans(0, tip.length(), ForegroundColorSpan.class)[0];
        assertEquals(app.getString(R.string.str_share_link_tip_msg), tip.subSequence(
                ((Spanned) tip).getSpanStart(highlight), ((Spanned) tip).getSpanEnd(highlight)).toString());
        dialog.findViewById(R.id.share_dialog_box_btn).performClick();
        // The share button closes the dialog before it starts the chooser.
        assertFalse(dialog.isShowing());
        assertShareChooser(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppConfig.getInstance().isNeedCallbackActivityResult);

        Billing.getInstance().setPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"forever_vip\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "sig")));
        // init() re-reads the purchases from Billing, and idling delivers the result before the
        // next click.
        BillingManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        box.performClick();
        assertShareChooser(shadowOf(activity).getNextStartedActivity());
        // No new dialog is made for a subscriber: the latest is still the first one, and it stays
        // closed.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }
}
