package com.cydelor.storyart.app.java;

import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.resource.RequestResourceHelper;

/**
 * Preloads the home resources on first use, while the onboarding pages show: the catalogue is
 * requested with its packages pre-downloaded.
 */
public class ResourcePreloader {
    /**
     * The single instance is reached as ResourcePreloader.Companion.getInstance().
     */
    public static final Companion Companion = new Companion();

    public void preload() {
        // Passing true requests the catalogue with its packages pre-downloaded; ResourceSync
        // passes false.
        new RequestResourceHelper(AppConfig.getInstance().appContext).loadHomeResource(true);
    }

    public static final class Companion {
        private static final ResourcePreloader INSTANCE = new ResourcePreloader();

        public ResourcePreloader getInstance() {
            return INSTANCE;
        }
    }
}
