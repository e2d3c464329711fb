/*
 * Base activity that gives each subclass a message handler tied weakly to it and stores the
 * application context in the shared AppConfig on creation. It also plays a slide transition after
 * each startActivityForResult call. Messages sent to handler are routed to dispatchMessage, which
 * subclasses override.
 */
package com.cydelor.storyart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.cydelor.storyart.R;
import com.cydelor.storyart.config.AppConfig;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {
    /**
     * Null until onCreate runs.
     */
    public BaseActivity.WeakActivityHandler handler = null;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handler = new BaseActivity.WeakActivityHandler(this);
        // Each activity that is created overwrites the shared value, and the application context
        // is stored rather than the activity itself.
        AppConfig.getInstance().appContext = this.getApplicationContext();

        // Installs a VM policy built from a fresh builder that has no detections enabled.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Does nothing here; subclasses override it to receive messages delivered through handler.
     */
    protected void dispatchMessage(Message message) {
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it from being
     * collected; once it is gone, arriving messages are dropped.
     */
    public static class WeakActivityHandler extends Handler {
        private WeakReference<BaseActivity> activityRef = null;

        public WeakActivityHandler(BaseActivity activity) {
            this.activityRef = new WeakReference<BaseActivity>(activity);
        }

        public void handleMessage(Message msg) {
            BaseActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }
}
