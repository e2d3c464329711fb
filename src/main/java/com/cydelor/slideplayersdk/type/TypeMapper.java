/*
 * Converts between media type names and integer type ids. The two mappings match for all six named
 * types, so a known name maps to its id and back.
 */
package com.cydelor.slideplayersdk.type;

import android.text.TextUtils;

public class TypeMapper {
    /**
     * Null, empty or unrecognised names all return 0, and matching is exact and case-sensitive.
     */
    public static int parseType(String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        if (TextUtils.equals("slide", type)) {
            return 2;
        }
        if (TextUtils.equals("video", type)) {
            return 3;
        }
        if (TextUtils.equals("video1", type)) {
            return 4;
        }
        if (TextUtils.equals("audio", type)) {
            return 5;
        }
        if (TextUtils.equals("dyText", type)) {
            return 6;
        }
        if (TextUtils.equals("image", type)) {
            return 7;
        }
        return 0;
    }

    /**
     * Ids other than 2 to 7, including 0, return an empty string.
     */
    public static String typeName(int typeId) {
        if (typeId == 2) {
            return "slide";
        }
        if (typeId == 7) {
            return "image";
        }
        if (typeId == 3) {
            return "video";
        }
        if (typeId == 4) {
            return "video1";
        }
        if (typeId == 5) {
            return "audio";
        }
        if (typeId == 6) {
            return "dyText";
        }
        return "";
    }
}
