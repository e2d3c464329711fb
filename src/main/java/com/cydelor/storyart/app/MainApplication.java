package com.cydelor.storyart.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.render.RenderSdk;
import com.cydelor.render.ResProvider;
import com.cydelor.slideplayersdk.SdkInit;
import com.cydelor.storyart.common.media.Logger;
import com.cydelor.storyart.common.stat.ActivityEventReporter;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.hook.ResProviderCacheHook;
import com.cydelor.storyart.m.ResourceUtils;
import com.cydelor.storyart.m.StoragePathProvider;
import com.cydelor.storyart.resource.HostProperty;
import com.cydelor.storyart.resource.Service.CountryCodeApi;
import com.cydelor.storyart.store.BillingManager;
import com.cydelor.watermark.WatermarkManager;

import filter.repository.FilterRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Application entry point. Shared context setup runs in every process, and the rest of the setup
 * only in the main process.
 */
public class MainApplication extends MultiDexApplication {
    private static final String TAG = "MainApplication";

    /**
     * Registered only in the main process, so in other processes this tracker never receives
     * activity callbacks.
     */
    private ActivityTracker mActivityLifecycleCallbacks = new ActivityTracker();

    public ArrayList<Activity> getActivityList() {
        if (mActivityLifecycleCallbacks != null) {
            return mActivityLifecycleCallbacks.getActivities();
        }
        return null;
    }

    /**
     * Returns null when no running process matches this pid.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The event bus is configured before any activity observes it.
        LiveEventBus.config()
                .lifecycleObserverAlwaysActive(false)
                .autoClear(true)
                .enableLogger(false);
        String curProName = getCurProcessName(getApplicationContext());
        // These contexts are set before the process check, so secondary processes also get them.
        AppConfig.getInstance().appContext = getApplicationContext();
        WatermarkManager.getInstance().context = getApplicationContext();
        ResourceUtils.setAppContext(getApplicationContext());
        // Only the process whose name equals the package name continues. A null name stops here as
        // well.
        if (curProName == null || !curProName.equals(getPackageName())) {
            return;
        }
        SdkInit.init(getApplicationContext());
        AppConfig.getInstance().rated = true;
        AppConfig.getInstance().pendingSync = false;
        RenderSdk.init(getApplicationContext());
        BZMedia.init(getApplicationContext(), false);
        Logger.setDebugEnabled(false);
        StoragePathProvider.loadScreenSize(getApplicationContext());
        HostProperty.init(this);
        CountryCodeApi.INSTANCE.requestCountryCode(getApplicationContext());
        ActivityEventReporter.init(this);
        ActivityEventReporter.setLogEnabled(Boolean.FALSE);
        this.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        // The filter repository is initialised and preloaded off the main thread.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        FilterRepository.init(getApplicationContext());
                        FilterRepository.preload();
                    }
                })
                .start();

        try {
            // The null receiver in set means this is a static field, so the replacement cache
            // applies to every ResProvider. If the field is missing or inaccessible, the error is
            // only printed and startup continues.
            Field mResourceBmpCache = ResProvider.class.getDeclaredField("mResourceBmpCache");
            mResourceBmpCache.setAccessible(true);
            mResourceBmpCache.set(null, new ResProviderCacheHook());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        BillingManager.getInstance().init(getApplicationContext());
        // installGms
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            try {
                ProviderInstaller.installIfNeeded(this);
            } catch (GooglePlayServicesRepairableException e) {
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }
    }
}
