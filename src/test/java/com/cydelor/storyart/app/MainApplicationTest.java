package com.cydelor.storyart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.render.ResProvider;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.hook.ResProviderCacheHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Start: the manifest's Application passes its main-process check and runs its init calls. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void applicationRunsItsInitInTheMainProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app, AppConfig.getInstance().appContext);
        // Past the process check: the host setting is read and the render cache is swapped.
        assertEquals(DeviceUtils.getMetaDataOrDefault(app, "resource_host", null), Const.mHost);
        Field cache = ResProvider.class.getDeclaredField("mResourceBmpCache");
        cache.setAccessible(true);
        assertTrue(cache.get(null) instanceof ResProviderCacheHook);
    }
}
