package com.cydelor.storyart.common.media;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.storyart.common.bean.Const;
import com.cydelor.storyart.common.bean.ConstKeys;

/**
 * Turns the catalogue's image and package addresses into ones this install fetches: a relative
 * path gets the resource host in front, a URL on one of the known resource hosts gets its origin
 * replaced by the resource host, and anything else (local files, assets, other URLs) is kept.
 */
public class ImageUrlBuilder {
    public static final ImageUrlBuilder INSTANCE = new ImageUrlBuilder();
    /**
     * Both names refer to the same object.
     */
    public static final ImageUrlBuilder instance = INSTANCE;

    public static String resolve(Context context, String url) {
        String host = Const.mHost;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            return url;
        }
        if (host.endsWith("/")) {
            // The host's trailing slash is dropped so that the joins below put exactly one slash
            // between host and path.
            host = host.substring(0, host.length() - 1);
        }
        // A relative catalogue path such as "img/a.png" becomes host + "/img/a.png".
        if (!url.contains("://") && !url.startsWith("/")) {
            return host + "/" + url;
        }
        if (ConstKeys.checkHost(url)) {
            int pathStart = url.indexOf('/', "http://".length());
            return pathStart < 0 ? host : host + url.substring(pathStart);
        }
        return url;
    }

    /**
     * build, resolveUrl, getUrl and getImageUrl all return resolve's result.
     */
    public static String build(Context context, String url) {
        return resolve(context, url);
    }

    public static String resolveUrl(Context context, String url) {
        return resolve(context, url);
    }

    public static String getUrl(Context context, String url) {
        return resolve(context, url);
    }

    public static String getImageUrl(Context context, String url) {
        return resolve(context, url);
    }
}
