/*
 * Two independent checks. One asks whether a package is installed, through DeviceUtils. The other
 * asks whether WRITE_EXTERNAL_STORAGE is granted, and starts a permission request when it is not.
 */
package com.cydelor.storyart.m;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cydelor.common.utils.DeviceUtils;

public class PackageChecker {
    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            return DeviceUtils.isPackageInstalled(context, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean checkWriteStoragePermission(Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When the permission is missing, the request is started and false is returned at once.
        // The user's answer arrives later through the activity's permission result callback, with
        // request code 10.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 10);
            return false;
        }
        return true;
    }
}
