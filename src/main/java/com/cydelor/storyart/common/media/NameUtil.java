/*
 * String helpers for display names. getLocalizedText picks a language key from the default locale
 * and pulls that value out of a JSON-like string with extractJsonValue, falling back to the
 * English entry.
 */
package com.cydelor.storyart.common.media;

import android.text.TextUtils;

import java.util.Locale;

public class NameUtil {
    public static String emptyToNullText(String name) {
        // Null or empty input becomes the literal text "NULL"; anything else is returned
        // unchanged.
        if (name == null || "".equals(name)) {
            name = "NULL";
        }
        return name;
    }

    public static String getLocalizedText(String multiMetaName) {
        if (multiMetaName == null || "".equalsIgnoreCase(multiMetaName)) {
            return null;
        }

        String localName = "";
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();

        // Languages other than Chinese, English and Japanese leave localName empty and go straight
        // to the English fallback, e.g. "fr" with {"en":"Red","ja":"Aka"} gives "Red". With no
        // English entry the result is null.
        if (language.equalsIgnoreCase("CN") || language.equalsIgnoreCase("ZH")) {
            localName = extractJsonValue("cn\":\"", multiMetaName);
        } else if (language.equalsIgnoreCase("EN") || language.equalsIgnoreCase("US")) {
            localName = extractJsonValue("en\":\"", multiMetaName);
        } else if (language.equalsIgnoreCase("JA")) {
            localName = extractJsonValue("ja\":\"", multiMetaName);
        }

        if (TextUtils.isEmpty(localName)) {
            // Default
            localName = extractJsonValue("en\":\"", multiMetaName);
        }

        return localName;
    }

    /**
     * Plain text scan, not JSON parsing: finds the key, then reads up to the next double quote.
     */
    public static String extractJsonValue(String key, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        int startIndex = jsonStr.indexOf(key);
        if (startIndex < 0) {
            return null;
        }
        // Skips past the key, which is five characters long for every key passed above. Example:
        // en":" in {"en":"Red"} is found at index 2, so the value starts at 7 and ends at the next
        // quote, giving "Red".
        startIndex += 5;
        if (startIndex > jsonStr.length()) {
            return null;
        }
        int end = jsonStr.length();
        if (end - startIndex < 0) {
            return null;
        }
        jsonStr = jsonStr.substring(startIndex, end);
        int endIndex = jsonStr.indexOf("\"");
        // A value with no closing quote gives null.
        if (endIndex == -1) {
            return null;
        }
        String value = jsonStr.substring(0, endIndex);
        return value;
    }
}
