/*
 * Process-wide cache that maps an image MD5 to a server URL in the "cloud_algo" store. Each entry
 * lives under its MD5 key as JSON with the URL and an expiry time. Lookups also read a legacy JSON
 * map stored under "key_md5_urls" and move any hit from it into the per-key form with a fresh
 * expiry.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAlgoCache {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final CloudAlgoCache INSTANCE = new CloudAlgoCache();
    }

    public static CloudAlgoCache getInstance() {
        return CloudAlgoCache.InstanceHolder.INSTANCE;
    }

    private CloudAlgoCache() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
    }

    public String getStoredString(Context context, String key) {
        return (String) CacheStore.getValue(context, key, "");
    }

    //根据key从缓存中获取url。
    public String getCachedUrl(Context context, String key) {
        // Checks the legacy map first and only then the per-key entry; if the legacy map cannot be
        // parsed as JSON, null is returned without looking at the per-key entry.
        String map_str = getUrlMap(context);

        if (!TextUtils.isEmpty(map_str)) {
            try {
                JSONObject jsonObject = new JSONObject(map_str);
                String rsp = jsonObject.optString(key, null);

                if (!TextUtils.isEmpty(rsp)) {
                    Log.d("CloudalgoConfig", "缓存迁移到带有时效性的结构中,并删除老的结构中的数据");
                    //以带有效期的结构重新缓存。
                    cacheUrl(context, key, rsp);
                    //更新缓存中的标记。
                    jsonObject.remove(key);
                    saveString(context, "key_md5_urls", jsonObject.toString());

                    return rsp;
                } else {
                    Log.d("CloudalgoConfig", "在新的数据结构中寻找");
                    return getUrlIfNotExpired(context, key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {

            return getUrlIfNotExpired(context, key);

        }

    }


    //获取未过期的url。
    public String getUrlIfNotExpired(Context context, String key) {
        // An entry whose expiry time has passed is removed and gives null; an entry without
        // key_md5_expire_time reads as 0 and is therefore always treated as expired.
        String urlAndExpireTime = getStringWithDefault(context, key, "");

        if (TextUtils.isEmpty(urlAndExpireTime)) {
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(urlAndExpireTime);
                long expiretime = jsonObject.optLong("key_md5_expire_time", 0);
                long now = System.currentTimeMillis();
                if (now - expiretime > 0) {
                    Log.d("CloudalgoConfig", "缓存数据超时，被删除");
                    removeEntry(key);
                    return null;
                } else {
                    return jsonObject.optString("key_md5_url", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public String getUrlMap(Context context) {
        return getStringWithDefault(context, "key_md5_urls", "");
    }

    public String getStringWithDefault(Context context, String key, String defValue) {
        return (String) CacheStore.getValue(context, key, defValue);
    }

    /**
     * Deletes only the per-key entry, always in the "cloud_algo" store.
     */
    public void removeEntry(String key) {
        CacheStore.removeValue(key);
    }

    public void putStoredString(Context context, String key, String value) {
        CacheStore.putValue(context, key, value);
    }

    public void cacheUrl(Context context, String key, String url) {
        // An empty key stores nothing, so such a URL is never cached.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("key_md5_url", url);
            // entries expire after 25 days
            jsonObject.put("key_md5_expire_time", System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 25);

            saveString(context, key, jsonObject.toString());
        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    public void saveString(Context context, String key, String string) {
        CacheStore.putValue(context, key, string);
    }
}
