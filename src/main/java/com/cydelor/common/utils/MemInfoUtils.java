package com.cydelor.common.utils;

/**
 * Reads the total memory figure out of a /proc/meminfo line such as "MemTotal:  2048000 kB".
 */
public class MemInfoUtils {
    /** The line's number in kB; 0 for a null line or one without a number. */
    public static int parseTotalMemory(String line) {
        if (line == null) {
            return 0;
        }
        String digits = line.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
