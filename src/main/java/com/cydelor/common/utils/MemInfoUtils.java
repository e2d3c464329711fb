package com.cydelor.common.utils;

public class MemInfoUtils {

    /**
     * Reads the number of a /proc/meminfo line such as "MemTotal:  3951084 kB", in kB; a null or
     * number-less line gives 0.
     */
    public static int parseTotalMemory(String line) {
        // Every digit in the line is joined: "MemTotal:  3951084 kB" gives 3951084. Digits beyond
        // Integer.MAX_VALUE throw NumberFormatException.
        String digits = line == null ? "" : line.replaceAll("\\D+", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
