/*
 * Groups device and UI helpers: quiet closing of streams, storage and network checks,
 * navigation-bar detection and a blocking loading dialog. The two dialog methods show a
 * non-cancelable dialog on the calling thread and run the task on a new thread.
 * LoadingDismissRunnable then posts the dismissal back through the given Handler once the task
 * ends. isNavigationBarShown combines a framework resource with an emulator property read by
 * getQemuMainKeys.
 */
package com.cydelor.storyart.common.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.storyart.common.R;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;

public class IoUtils {
    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing if 'closeable' is null.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // The IOException is printed and the loop goes on, so one failing close does
                    // not skip the rest; unchecked exceptions still propagate.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the qemu.hw.mainkeys system property by reflection, since SystemProperties is a hidden
     * class. Returns null below API 19 or on any failure, which the catch swallows.
     */
    private static String getQemuMainKeys() {
        String val = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                val = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }

        return val;
    }

    // storage size in bytes
    public static long getAvailableStorageSize() {
        // Measures the primary external storage volume, not internal storage.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize, availableBlocks;
        // The long getters exist only from API 18; older devices use the int getters.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        }
        // Example: 250,000 free blocks of 4,096 bytes give 1,024,000,000 bytes.
        return availableBlocks * blockSize;
    }

    public static boolean isNavigationBarShown(Context context) {
        Resources resources = context.getResources();

        // An id of 0 means the framework has no config_showNavigationBar resource.
        int id =
                resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = resources.getBoolean(id);
            // The property overrides the resource: "1" forces false, "0" forces true, and any
            // other value or null keeps the resource's value.
            String val = getQemuMainKeys();
            if ("1".equals(val)) {
                hasNav = false;
            } else if ("0".equals(val)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            // Without the resource, a navigation bar is assumed when there is no permanent menu
            // key.
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            return !hasMenuKey;
        }
    }

    /**
     * check the network status
     *
     * @return true: has net work connected  false: no network connected
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // True as soon as any network reports CONNECTED; a null manager, a null array or
                // any exception gives false.
                NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
                if (networks != null) {
                    for (int i = 0; i < networks.length; i++) {
                        NetworkInfo.State state = networks[i].getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static class LoadingDismissRunnable implements Runnable {
        private final Runnable task;
        private final Handler handler;
        private final Dialog dialog;
        /**
         * Checks the window and isShowing before dismissing and prints any exception from dismiss,
         * so a dialog that is already gone does not crash the thread that runs this.
         */
        private final Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.getWindow() != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        public LoadingDismissRunnable(Activity activity,
                                      Runnable task,
                                      Dialog dialog,
                                      Handler handler) {
            this.dialog = dialog;
            this.task = task;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                task.run();
            } finally {
                // In finally so the dialog is dismissed even when the task throws; the exception
                // still ends the worker thread.
                this.handler.post(dismissRunnable);
            }
        }
    }

    /**
     * Call on a thread that can show a Dialog. The user cannot cancel the dialog, so it closes
     * only when the task ends. Glide gets the application context, so the GIF request follows the
     * application's lifecycle.
     */
    public static void showLoadingDialog(Activity activity,
                                         Runnable task,
                                         Handler handler) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.common_background_job_view);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.editor_loading);
        RequestOptions options = new RequestOptions();
        Glide.with(activity.getApplicationContext()).setDefaultRequestOptions(options)
                .asGif()
                .load(Integer.valueOf(R.drawable.gif_loading))
                .into(imageView);
        dialog.setCancelable(false);
        dialog.show();

        // The task runs off the calling thread; the handler decides which thread runs the
        // dismissal.
        new Thread(new LoadingDismissRunnable(activity, task, dialog, handler)).start();
    }

    public static void showOptionalLoadingDialog(Activity activity,
                                                 boolean optionalStyle,
                                                 Runnable task,
                                                 Handler handler) {
        // false reuses showLoadingDialog; true takes the same steps with the
        // common_background_job_view_other layout.
        if (!optionalStyle) {
            showLoadingDialog(activity, task, handler);
        } else {
            final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
            dialog.setContentView(R.layout.common_background_job_view_other);
            ImageView imageView = (ImageView) dialog.findViewById(R.id.editor_loading);
            RequestOptions options = new RequestOptions();
            Glide.with(activity.getApplicationContext()).setDefaultRequestOptions(options)
                    .asGif()
                    .load(Integer.valueOf(R.drawable.gif_loading))
                    .into(imageView);
            dialog.setCancelable(false);
            dialog.show();

            new Thread(new LoadingDismissRunnable(activity, task, dialog, handler)).start();
        }
    }
}
