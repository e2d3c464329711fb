package com.cydelor.slideplayersdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.cydelor.slideplayersdk.controller.ControlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    @Test
    public void initGivesTheControllerManagerAndResourcesTheAppContext() {
        Application app = RuntimeEnvironment.getApplication();
        // After init, the resource provider and the controller manager both hold the application
        // context, and a controller obtained by id already has a config manager.
        SdkInit.init(app);
        assertSame(app, ResProvider.getContext());
        assertSame(app, ControlManager.getInstance().getContext());
        assertNotNull(ControlManager.getInstance().obtain(1).getConfigManager());
    }
}
