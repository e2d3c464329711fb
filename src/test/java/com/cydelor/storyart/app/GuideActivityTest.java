package com.cydelor.storyart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.config.SettingsManager;
import com.cydelor.storyart.store.SubscribeActivity;

import instagramstory.maker.unfold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Onboarding: next walks the pages, and the last one opens the subscribe screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Test
    public void nextWalksThePagesThenOpensSubscribe() {
        // AppConfig needs the application context before the activity starts.
        AppConfig.getInstance().appContext = RuntimeEnvironment.getApplication();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_pager_guide);
        TextView title = guide.findViewById(R.id.guide_title);
        assertEquals(guide.getString(R.string.guide_templates), title.getText().toString());

        // Three taps: the first two move the pager to pages 1 and 2, and the third, on the last
        // page, opens subscribe.
        for (int page = 1; page <= 3; page++) {
            // Moves the main looper clock on 600 ms before each tap so posted work from the
            // previous tap has run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            guide.findViewById(R.id.guide_next).performClick();
            if (page < 3) {
                assertEquals(page, pager.getCurrentItem());
            }
        }
        assertEquals(guide.getString(R.string.guide_filters), title.getText().toString());
        Intent subscribe = shadowOf(guide).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertTrue(subscribe.getBooleanExtra("goto_mainactivity", false));
        assertTrue(guide.isFinishing());
        // With the flag cleared, MainActivity no longer redirects to the guide.
        assertFalse(SettingsManager.getInstance().getBoolean("isFirstUse", true));
    }
}
