package com.cydelor.storyart.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.cydelor.storyart.bean.CategoryTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App-wide state and settings: the app context, the template lists handed between screens, the
 * purchase state written by BillingManager, version records, and the rating counters.
 */
public class AppConfig {
    private static final String CONFIG_PREFS = "app_config";
    /**
     * Rating counters live in a file separate from app_config.
     */
    private static final String RATE_PREFS = "app_data";
    /** The file and key that the analytics code reads the country code from. */
    private static final String COUNTRY_PREFS = "camera_config_pref";
    /**
     * The analytics code reads this exact key, so renaming it loses the stored code for that
     * reader.
     */
    private static final String KEY_COUNTRY_CODE = "country_code_220";
    private static final String KEY_PURCHASED = "purchased";
    private static final String KEY_PURCHASED_SKUS = "purchased_skus";
    private static final String KEY_PURCHASE_JSON = "purchase_json";
    private static final String KEY_LAST_VERSION = "last_version_code";
    private static final String KEY_PREDICTION_TRIAL = "prediction_trial";
    private static final String KEY_OPEN_ADS = "open_ads_by_country";
    private static final String KEY_NEW_FLAG_COUNT = "new_flag_show_count";

    /**
     * volatile makes the double-checked lock below hand other threads only a fully built instance.
     */
    private static volatile AppConfig instance;

    /**
     * Must be set before any preference call. Only isVip checks it for null.
     */
    public Context appContext;
    public Context context;
    public boolean rated;
    public boolean pendingSync;
    public boolean adsEnabled;
    public boolean vipEnabled;
    public boolean pendingUpdate;
    public boolean isNeedCallbackActivityResult;
    public List<CategoryTemplate> items = new ArrayList<>();
    public List<CategoryTemplate> otherItems = new ArrayList<>();
    public List<CategoryTemplate> selectedTemplates = new ArrayList<>();
    public List<CategoryTemplate> dyTemplates = new ArrayList<>();
    public List<CategoryTemplate> templateList = new ArrayList<>();

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Also copies appContext into context whenever it is set. Returns appContext, even when null.
     */
    private Context ctx() {
        if (appContext != null) {
            context = appContext;
        }
        return appContext;
    }

    private SharedPreferences config() {
        return ctx().getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
    }

    // Purchase state, written only from BillingManager's billing callbacks.
    public boolean isVip() {
        // Without appContext this reports not purchased instead of reading the file.
        return appContext != null && config().getBoolean(KEY_PURCHASED, false);
    }

    public boolean isPremium() {
        return isVip();
    }

    public boolean isVipAdsEnabled() {
        return isVip();
    }

    public void setPurchased(boolean purchased) {
        config().edit().putBoolean(KEY_PURCHASED, purchased).apply();
    }

    public void recordPurchasedSku(String sku) {
        // The stored set is copied before adding, because the set getStringSet returns must not be
        // changed.
        Set<String> skus = new HashSet<>(config().getStringSet(KEY_PURCHASED_SKUS, new HashSet<String>()));
        skus.add(sku);
        // SKUs only accumulate here. None is ever removed.
        config().edit().putStringSet(KEY_PURCHASED_SKUS, skus).apply();
    }

    public void savePurchase(Purchase purchase) {
        // Only the latest purchase is kept, since each call replaces the stored JSON.
        config().edit().putString(KEY_PURCHASE_JSON, purchase.getOriginalJson()).apply();
    }

    // Version and trial
    public String getCountryCode() {
        // Empty when no country code has been stored yet.
        return ctx().getSharedPreferences(COUNTRY_PREFS, Context.MODE_PRIVATE).getString(KEY_COUNTRY_CODE, "");
    }

    public void setCountryCode(Context context, String code) {
        context.getSharedPreferences(COUNTRY_PREFS, Context.MODE_PRIVATE).edit().putString(KEY_COUNTRY_CODE, code).apply();
    }

    public boolean canFetchPredictionTrial() {
        // False until something stores true under this key.
        return config().getBoolean(KEY_PREDICTION_TRIAL, false);
    }

    private PackageInfo packageInfo() {
        try {
            // A lookup failure gives null, which the callers below turn into "" and 0.
            return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getBaseVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public int getLastVersion() {
        // 0 means no version has been recorded yet.
        return config().getInt(KEY_LAST_VERSION, 0);
    }

    public void saveLastVersion(int versionCode) {
        config().edit().putInt(KEY_LAST_VERSION, versionCode).apply();
    }

    public void clearFilterFactoryPrefs() {
        ctx().getSharedPreferences("FilterFactory", Context.MODE_PRIVATE).edit().clear().apply();
    }

    // Stored settings
    public boolean getConfigFlag(String key) {
        // A missing key reads as true here, unlike getConfigBoolean, where the caller picks the
        // default.
        return getConfigBoolean(key, true);
    }

    public boolean getConfigBoolean(String key, boolean defValue) {
        return config().getBoolean(key, defValue);
    }

    public void setConfigBoolean(String key, boolean value) {
        config().edit().putBoolean(key, value).apply();
    }

    public String getConfigString(String key, String defValue) {
        return config().getString(key, defValue);
    }

    public void setConfigString(String key, String value) {
        config().edit().putString(key, value).apply();
    }

    /**
     * These four are the same app_config calls under other names.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return getConfigBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        setConfigBoolean(key, value);
    }

    public String getString(String key, String defValue) {
        return getConfigString(key, defValue);
    }

    public void putString(String key, String value) {
        setConfigString(key, value);
    }

    // Counters and rating (prefs "app_data", read by MainActivity's rating check)
    public void incrementLaunchCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE);
        // Counts launches in app_data, starting from 0.
        prefs.edit().putInt("launch_count", prefs.getInt("launch_count", 0) + 1).apply();
    }

    public void updateOpenAdsByCountry(Context context) {
        // Open ads are on once any country code is stored, off while it is empty.
        config().edit().putBoolean(KEY_OPEN_ADS, !TextUtils.isEmpty(getCountryCode())).apply();
    }

    public void setRated(Activity activity, boolean rated) {
        // Written to app_data under "already_rated". The rated field is not changed.
        activity.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE).edit().putBoolean("already_rated", rated).apply();
    }

    public void onRateDialogClosed(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE);
        // Each closed rating dialog adds one to reject_rate_count.
        prefs.edit().putInt("reject_rate_count", prefs.getInt("reject_rate_count", 0) + 1).apply();
    }

    /**
     * Static and given its own context, so it works before appContext is set.
     */
    public static int getNewFlagShowCount(Context context) {
        return context.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE).getInt(KEY_NEW_FLAG_COUNT, 0);
    }

    public static void increaseNewFlagShowCount(Context context) {
        context.getSharedPreferences(RATE_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_NEW_FLAG_COUNT, getNewFlagShowCount(context) + 1).apply();
    }
}
