package com.cydelor.storyart.app.java.sync;

import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.resource.RequestResourceHelper;

/**
 * Brings the home resources up to date with the resource server by requesting the catalogue
 * again.
 */
public class ResourceSync {
    private static final ResourceSync INSTANCE = new ResourceSync();

    public static ResourceSync getInstance() {
        return INSTANCE;
    }

    public void sync() {
        // Passing false requests only the catalogue, without pre-downloading its packages as
        // ResourcePreloader does.
        new RequestResourceHelper(AppConfig.getInstance().appContext).loadHomeResource(false);
    }
}
