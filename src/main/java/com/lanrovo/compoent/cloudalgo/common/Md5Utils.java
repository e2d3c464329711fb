package com.lanrovo.compoent.cloudalgo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** MD5 hex digests of a string or a file's bytes; empty on failure. */
public class Md5Utils {
    /**
     * A null text throws inside the try, so it also returns an empty string.
     */
    public static String getStringMd5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads in 8 KB chunks, so the whole file is never held in memory. A missing or unreadable
     * file lands in the catch.
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps leading zeros, so 16 digest bytes give 32 characters. Negative bytes
            // print as their unsigned value, e.g. -1 gives ff.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
