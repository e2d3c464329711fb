package com.cydelor.common.utils;

public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        // Whitespace counts as content: " " is not empty.
        return text == null || text.isEmpty();
    }
}
