/*
 * Bitmap helpers for the cloud algorithm: a hex MD5 of a bitmap's JPEG encoding, a blocking
 * download of an image URL into a byte array, and the memory a bitmap occupies, chosen by API
 * level. The download is instrumented through Firebase Performance and yields null on any non-2xx
 * status, I/O failure or length mismatch.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class BitmapUtils {
    /**
     * Hashes the JPEG encoding at quality 50, not the raw pixels, into 32 upper-case hex
     * characters; any exception, including one from a null bitmap, gives an empty string.
     */
    public static String getBitmapMd5(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] bytes = baos.toByteArray();
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte aDigest : digest) {
                int temp = 0xFF & aDigest;
                String str = Integer.toHexString(temp);
                // Pads single-digit bytes, e.g. 0x0A gives "a", which is appended as "0a" and
                // later upper-cased to "0A".
                if (str.length() == 1) {
                    builder.append("0").append(str);
                } else {
                    builder.append(str);
                }
            }
            return builder.toString().toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] downloadBitmapBytes(String url) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        // On API 21 and below with HTTPS turned off, every "https" in the URL is replaced with
        // "http"; otherwise the URL is kept as is.
        if (CloudAlgoConfig.getInstance().isHttps() || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            url = url;
        } else {
            url = url.replace("https", "http");
        }

        Log.d("getBitmapHttpData", url);
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
            urlConnection.setInstanceFollowRedirects(true); //重定向
            urlConnection.setConnectTimeout(1000 * 15);
            // Asks for an uncompressed body, so the bytes read can be compared with Content-Length
            // below.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.connect();

            final int code = urlConnection.getResponseCode();
            // Integer division keeps any 2xx status, e.g. 204 / 100 = 2 passes, while 304 / 100 =
            // 3 returns null.
            if (code / 100 != 2) {
                return null;
            }
            inputStream = urlConnection.getInputStream();
            int total = urlConnection.getContentLength();
            byte[] buffer = new byte[2048];
            int bytesRead = 0;
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                arrayOutputStream.write(buffer, 0, len);
                bytesRead += len;
            }

            // A body whose length differs from Content-Length is discarded; an unknown length is
            // reported as -1, so such responses also give null.
            if (bytesRead != total) {
                return null;
            }

            return arrayOutputStream.toByteArray();
        } catch (final MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // without an opened stream the result is always null
            if (inputStream == null) {
                return null;
            }
            try {
                inputStream.close();
            } catch (Throwable t) {
                // ignore
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Uses the allocation size from API 19, getByteCount from API 12, and otherwise row bytes
     * times height, e.g. a 100x50 ARGB_8888 bitmap is 400 x 50 = 20,000 bytes.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        int size;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            size = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            size = bitmap.getByteCount();
        } else {
            size = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return size;
    }
}
