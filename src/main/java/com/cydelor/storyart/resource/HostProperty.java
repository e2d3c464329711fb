package com.cydelor.storyart.resource;

import android.app.Application;

import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.storyart.common.bean.Const;

/**
 * The resource server's address. It comes from the manifest meta-data "resource_host" and is
 * kept in Const.mHost, where the request helpers and the players read it.
 */
public class HostProperty {
    public static final String META_KEY = "resource_host";

    public static void init(Application app) {
        // With no meta-data, Const.mHost is null. Call this before any request helper reads it.
        Const.mHost = DeviceUtils.getMetaDataOrDefault(app, META_KEY, null);
    }
}
