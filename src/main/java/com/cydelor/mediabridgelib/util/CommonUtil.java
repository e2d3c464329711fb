package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Small helpers of the render views: rects, reading a Uri, screen ratio and layout direction. */
public final class CommonUtil {
    private CommonUtil() {
    }

    public static Rect RectFtoRect(RectF r) {
        // Casts truncate toward zero, so 10.9 becomes 10 and -0.5 becomes 0; the Rect can come out
        // up to a pixel smaller.
        return new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
    }

    /**
     * Any IOException or RuntimeException gives an empty array, never null, so callers test the
     * length.
     */
    public static byte[] readBuffer(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return new byte[0];
        }
    }

    /** True for a 9:16 (or 16:9) aspect. */
    public static boolean is169Ratio(float aspect) {
        // Allows 0.01 either way. 1080x1920 gives 0.5625 and matches; 1080x2340 gives 0.4615 and
        // does not.
        return Math.abs(aspect - 9f / 16f) < 0.01f || Math.abs(aspect - 16f / 9f) < 0.01f;
    }

    /** Screen height over width. */
    public static float getScreenRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Long side over short side, so never below 1 in either orientation; 1080x2400 gives 2.22.
        // A zero side gives Infinity, or NaN when both are zero.
        return Math.max(dm.widthPixels, dm.heightPixels) * 1f / Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static boolean isRtlLanguage() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
