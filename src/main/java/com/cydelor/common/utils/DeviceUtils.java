/*
 * Reads device and app facts: total RAM parsed from the first line of /proc/meminfo, an id built
 * from the Android ID and build serial, manifest meta-data, and package version data.
 * initPackageInfo caches the package name and version name in static fields, so getPackageName and
 * getVersionName return null until it has run. Every other method queries the system on each call.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
    private static String packageName;
    private static String versionName;

    /**
     * True only for a value above 1,048,576 (1024 × 1024); an equal value does not count. The
     * isRamAbove512MB threshold is 524,288 (512 × 1024).
     */
    public static boolean isRamAbove1GB() {
        return getTotalMemory() > 1024 * 1024;
    }

    public static boolean isRamAbove512MB() {
        return getTotalMemory() > 512 * 1024;
    }

    /**
     * Appends the serial after the Android ID and keeps at most 36 chars. A 16-char ID plus a
     * 12-char serial stays 28 long, and anything past 36 is cut. A null part is appended as the
     * text "null".
     */
    public static String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder(36);
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        deviceId.append(androidId);
        String serial = android.os.Build.SERIAL;
        deviceId.append(serial);
        if (deviceId.length() > 36) {
            deviceId.delete(36, deviceId.length());
        }
        return deviceId.toString();
    }

    /**
     * Returns null when the lookup fails, when there is no meta-data bundle, or when the key is
     * absent. Any other value comes back through toString, so an integer entry 5 becomes "5".
     */
    private static String getMetaData(Context context, String key) {
        Bundle metaData;
        Object value;
        PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                value = null;
            } else {
                metaData = appInfo.metaData;
                value = metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    public static String getMetaDataOrDefault(Context context, String key, String defaultValue) {
        String value = getMetaData(context, key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * If the file cannot be opened or read, buf stays null and that null is passed to the parser.
     */
    public static int getTotalMemory() {
        String buf = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = br.readLine();
            if (line != null) {
                buf = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return MemInfoUtils.parseTotalMemory(buf);
    }

    /**
     * Returns 0 when this app's own package is not found.
     */
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String fetchVersionName(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Calling it again overwrites both cached values.
     */
    public static void initPackageInfo(Context activity) {
        packageName = activity.getPackageName();
        versionName = fetchVersionName(activity);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * maps to false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed;
        PackageManager pm = context.getPackageManager();

        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

}
