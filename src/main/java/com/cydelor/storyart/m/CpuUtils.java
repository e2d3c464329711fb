/*
 * Reads the highest clock rate of the first CPU core from sysfs once and caches it in a static
 * field for later calls.
 */
package com.cydelor.storyart.m;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CpuUtils {
    public static int cachedMaxCpuFreq = 0;
    /**
     * @return cpu最大频率
     */
    public static int getMaxCpuFreq() {
        // Zero means not yet read or a failed read, so after a failure the file is read again on
        // the next call.
        if (cachedMaxCpuFreq > 0) {
            return cachedMaxCpuFreq;
        }

        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            // Kernel cpufreq files report this value in kHz, and the method returns it
            // unconverted.
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            br = new BufferedReader(fr);
            String maxFreq = br.readLine();
            result = Integer.parseInt(maxFreq.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != fr) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        cachedMaxCpuFreq = result;
        return result;
    }
}
