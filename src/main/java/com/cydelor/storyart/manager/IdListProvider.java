/*
 * Returns a new array of eight fixed ints on every call.
 */
package com.cydelor.storyart.manager;

public class IdListProvider {

    public static int[] getIds() {
        return new int[]{4, 6, 10, 11, 7, 14, 13, 12};
    }
}
