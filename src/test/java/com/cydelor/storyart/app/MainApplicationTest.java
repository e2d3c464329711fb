package com.cydelor.storyart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.baseevent.EventManager;
import com.cydelor.baseevent.impl.NoopEventChannel;
import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.render.ResProvider;
import com.cydelor.slideplayersdk.controller.ControlManager;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.hook.ResProviderCacheHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Start: the manifest's Application passes its main-process check and runs its init calls
 * (analytics providers, slide player SDK, render cache).
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * The runner creates the Application from the manifest, so this test sees the state left by
     * its onCreate.
     */
    @Test
    public void applicationRunsItsInitInTheMainProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // AppConfig must hold the very Application object the runner created, not another context.
        assertSame(app, AppConfig.getInstance().appContext);
        // Past the process check: the host setting is read and the render cache is swapped.
        assertEquals(DeviceUtils.getMetaDataOrDefault(app, "resource_host", null), Const.mHost);
        // The private static field is looked up by name, so renaming it in ResProvider fails here
        // with NoSuchFieldException. get(null) works only because the field is static.
        Field cache = ResProvider.class.getDeclaredField("mResourceBmpCache");
        cache.setAccessible(true);
        assertTrue(cache.get(null) instanceof ResProviderCacheHook);
        // The analytics providers fill every slot, and the slide player SDK has the context.
        EventManager events = EventManager.Companion.getInstance();
        // None of the four slots may still hold the no-op channel.
        for (Object slot : new Object[] {events.getEventChannel(), events.getFileChannel(),
                events.getBillingChannel(), events.getAnalyticsService()}) {
            assertFalse(slot instanceof NoopEventChannel);
        }
        assertSame(app, ControlManager.getInstance().getContext());
    }
}
