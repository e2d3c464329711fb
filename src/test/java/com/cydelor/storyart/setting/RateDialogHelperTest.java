package com.cydelor.storyart.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import instagramstory.maker.unfold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt: five stars opens the market, lower stars need a choice, closing counts a refusal. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("app_data", Context.MODE_PRIVATE);

    private Dialog show() {
        RateDialogHelper.showRateDialog(activity, false);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveStarsMarksRatedAndOpensTheMarket() {
        show().findViewById(R.id.tv_rate_5_star).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertTrue(prefs.getBoolean("already_rated", false));
    }

    @Test
    public void lowStarsSubmitOnlyWithAChoiceAndCloseCountsARefusal() {
        Dialog dialog = show();
        dialog.findViewById(R.id.tv_rate_1_4_star).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_123_page).getVisibility());
        dialog.findViewById(R.id.tv_page2_submit).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rl_line2).performClick();
        dialog.findViewById(R.id.tv_page2_submit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("already_rated", false));

        show().findViewById(R.id.close_view).performClick();
        assertEquals(1, prefs.getInt("reject_rate_count", 0));
    }
}
