/*
 * Turns a string list into an array, returning null instead of an empty array when the list has no
 * elements.
 */
package com.cydelor.storyart.m;

import java.util.List;

public class ListConverter {

    public static String[] toStringArray(List<String> list) {
        String[] array = null;
        if (!list.isEmpty()) {
            array = new String[list.size()];
            list.toArray(array);
        }
        return array;
    }
}
