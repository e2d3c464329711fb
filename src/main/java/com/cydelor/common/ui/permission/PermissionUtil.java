package com.cydelor.common.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cydelor.common.ui.R;

import common.ui.widget.dialog.DialogUtil;

/**
 * Runtime permissions: storage is asked with request code 10, the camera with 1, and a denial can
 * be answered with a dialog that asks again or opens the app's settings.
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** True when storage may be written; otherwise it asks (request 10) and returns false. */
    public static boolean checkStoragePermission(Activity activity) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
    }

    /** True when the camera may be used; otherwise it asks (request 1) and returns false. */
    public static boolean checkCameraPermission(Activity activity) {
        return check(activity, Manifest.permission.CAMERA, 1);
    }

    /**
     * A false return only means the request was made. The result arrives later in
     * onRequestPermissionsResult, under this request code.
     */
    private static boolean check(Activity activity, String permission, int requestCode) {
        if (hasPermission(activity, permission)) {
            return true;
        }
        requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * kind 1 and 2 ask again for the camera and storage, 4 and 5 send the user to the app's
     * settings for them. With finishOnCancel, cancelling closes the activity.
     */
    public static void showPermissionDeniedDialog(final Activity activity, final int kind, final boolean finishOnCancel) {
        int text;
        switch (kind) {
            case 1:
                text = R.string.request_camera_show_tips;
                break;
            case 2:
                text = R.string.request_storage_show_tips;
                break;
            case 4:
                text = R.string.request_setting_camera_permission;
                break;
            // Any kind other than 1, 2 and 4 shows the storage-settings text, so kind 5 and
            // unknown kinds both land here.
            default:
                text = R.string.request_setting_storage_permission;
                break;
        }
        // A one-element array lets the listeners, built before the dialog exists, dismiss it.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = DialogUtil.createConfirmDialog(activity, activity.getString(text), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
                if (kind == 1) {
                    // Asks the system again and returns without a result. The answer comes back
                    // under request code 1.
                    checkCameraPermission(activity);
                } else if (kind == 2) {
                    checkStoragePermission(activity);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only dismisses the dialog unless finishOnCancel is set.
                dialog[0].dismiss();
                if (finishOnCancel) {
                    activity.finish();
                }
            }
        });
        dialog[0].show();
    }
}
