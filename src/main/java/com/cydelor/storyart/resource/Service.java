package com.cydelor.storyart.resource;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Requests to the resource server (address in Const.mHost, see HostProperty).
 */
public class Service {
    public static final String HOME_RESOURCE_PATH = "/api/resource/home";
    public static final String COUNTRY_CODE_PATH = "/api/country";
    public static final String TEMPLATE_DETAIL_PATH = "/api/resource/detail?id=";

    /** GETs path on the resource server and returns the body as text. */
    static String get(String path) throws IOException {
        if (TextUtils.isEmpty(Const.mHost)) {
            throw new IOException("No resource host set");
        }
        String host = Const.mHost.endsWith("/") ? Const.mHost.substring(0, Const.mHost.length() - 1) : Const.mHost;
        HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
        try {
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());
            // Any status other than 200 fails the request, including other 2xx codes, and the body
            // is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every exit, including the throw for a non-200 status.
            conn.disconnect();
        }
    }

    /** Asks the server for the user's country code and stores it for AppConfig.getCountryCode. */
    public static class CountryCodeApi {
        public static final CountryCodeApi INSTANCE = new CountryCodeApi();

        public void requestCountryCode(final Context context) {
            // Only the application context is kept, because the thread can outlive the calling
            // activity.
            final Context appContext = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the main thread because get blocks on the network. A blank
                        // answer trims to empty and leaves the stored code unchanged.
                        String code = get(COUNTRY_CODE_PATH).trim();
                        if (!code.isEmpty()) {
                            AppConfig.getInstance().setCountryCode(appContext, code);
                        }
                    } catch (IOException e) {
                        // Only IOException is caught. The failure is logged and the previous code
                        // stays.
                        LogUtils.e("CountryCodeApi", "request failed: " + e.getMessage());
                    }
                }
            }).start();
        }
    }
}
