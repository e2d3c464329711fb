/*
 * Lazily builds and caches the template directory path under the app's internal files directory.
 * The Context comes from setAppContext or, if none was set, from AppConfig.
 */
package com.cydelor.storyart.m;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.storyart.config.AppConfig;

import java.io.File;

public class ResourceUtils {
    public static String templatePath;
    private static Context appContext;

    public static String getTemplateDir() {
        if (TextUtils.isEmpty(templatePath)) {
            if (appContext == null)
                appContext = AppConfig.getInstance().appContext.getApplicationContext();
            // If getFilesDir returns null, templatePath stays empty and the next call tries again.
            if (appContext.getFilesDir() != null) {
                templatePath = appContext.getFilesDir().getAbsolutePath() +
                        File.separator + "template" + File.separator;
            }
        }
        return templatePath;
    }

    public static String getTemplateSubDir(String name) {
        // The name is repeated, so "a" gives <template dir>a/a/.
        return getTemplateDir() + name + File.separator + name + File.separator;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
