package com.cydelor.bzmedia.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU facts from /sys.
 */
public class BZCPUTool {

    /**
     * The first CPU's maximum frequency in kHz as the kernel reports it; "" when unreadable.
     */
    public static String getMaxCpuFreq() {
        // Only cpu0 is read. The value stays trimmed text, so callers parse it themselves.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
