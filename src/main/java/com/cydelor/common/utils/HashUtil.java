package com.cydelor.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A file-name-safe hash of a text (hex MD5). */
public class HashUtil {
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x prints every byte, negative ones included, as two hex digits, so the 16 MD5
                // bytes give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Still gives a usable name, but only 32 bits wide and at most 8 characters.
            return Integer.toHexString(text.hashCode());
        }
    }
}
