package com.cydelor.storyart.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.baseevent.RecordingProvider;
import com.cydelor.storyart.config.AppConfig;

import instagramstory.maker.unfold.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rate dialog as the settings row "give 5 stars" opens it; its answers land in "app_data". */
@RunWith(RobolectricTestRunner.class)
public class RateDialogHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. This is the same "app_data" file the dialog writes its answers to.
     */
    private final SharedPreferences appData = app.getSharedPreferences("app_data", 0);
    private SettingActivity activity;

    @Before
    public void start() {
        AppConfig.getInstance().appContext = app;
        activity = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openRateDialog() {
        RecyclerView list = activity.findViewById(R.id.setting_recycler_view);
        // Adapter position 2 is the "give 5 stars" row.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveStarsOpenTheStorePageInTheStoreAppWhenItIsInstalled() throws Exception {
        RecordingProvider analytics = RecordingProvider.installInEverySlot()[0];
        Dialog dialog = openRateDialog();
        dialog.findViewById(R.id.tv_rate_5_star).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        // With no store app installed, the intent names no package, so any handler of market:
        // links may take it.
        assertNull(market.getPackage());
        assertFalse(dialog.isShowing());
        // Five stars marks the app as rated, so the dialog's answer is kept.
        assertTrue(appData.getBoolean("already_rated", false));
        assertTrue(analytics.received("logEvent evaluate_dialog_button_click {button_item=star5}"));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once com.android.vending is installed, the same click must pin the intent to that
        // package.
        shadowOf(app.getPackageManager()).installPackage(store);
        openRateDialog().findViewById(R.id.tv_rate_5_star).performClick();
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void closingCountsARefusalAndOneToFourStarsAskWhatToImprove() throws Exception {
        openRateDialog().findViewById(R.id.close_view).performClick();
        // Closing the dialog counts one refusal.
        assertEquals(1, appData.getInt("reject_rate_count", 0));

        RecordingProvider analytics = RecordingProvider.installInEverySlot()[0];
        Dialog dialog = openRateDialog();
        dialog.findViewById(R.id.tv_rate_1_4_star).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_123_page).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.rl_rate_page).getVisibility());
        // One to four stars switches pages inside the dialog and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Submitting with nothing chosen only shows a toast. The dialog stays open and nothing is
        // marked rated.
        dialog.findViewById(R.id.tv_page2_submit).performClick();
        assertEquals(app.getString(R.string.dialog_rate_page2_submit_no_choice_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(appData.getBoolean("already_rated", false));

        dialog.findViewById(R.id.rl_line2).performClick();
        dialog.findViewById(R.id.rl_line4).performClick();
        dialog.findViewById(R.id.rl_line5).performClick();
        dialog.findViewById(R.id.rl_line5).performClick();
        dialog.findViewById(R.id.tv_page2_submit).performClick();
        Map<String, String> choices = new HashMap<>();
        for (int i = 1; i <= 5; i++) {
            choices.put("feedback_name" + i, i == 2 || i == 4 ? "1" : "0");
        }
        assertTrue(analytics.received("logEvent evaluate_dialog_submit_click " + choices));
        assertFalse(dialog.isShowing());
        assertTrue(appData.getBoolean("already_rated", false));
        // Submitting feedback adds no refusal; the count from the close stays at 1.
        assertEquals(1, appData.getInt("reject_rate_count", 0));
        assertEquals(app.getString(R.string.dialog_rate_page2_submit_seccess_tips), ShadowToast.getTextOfLatestToast());
    }
}
