/*
 * Decides codec choices from the running device. isSpecialDevice checks Build.MODEL against a
 * fixed model set, and useMediaCodec picks MediaCodec or ffmpeg encoding from the API level alone,
 * with both logging the model at error level.
 */
package com.cydelor.slideplayersdk.file;

import android.content.Context;
import android.os.Build;

import com.cydelor.common.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

public class CodecUtil {

    private static final Set<String> knownDeviceModels = new HashSet<>();

    /**
     * Filled once in the static block; matching is exact and case-sensitive through Set.contains.
     */
    private static final Set<String> specialDeviceModels = new HashSet<>();

    static {
        knownDeviceModels.add("SM-N900");
        specialDeviceModels.add("SM-N920K");
    }


    /**
     * 判断当前设备型号是否在特殊机型列表中
     */
    public static boolean isSpecialDevice() {
        LogUtils.e("CodecUtil", "device model: " + Build.MODEL);
        if (specialDeviceModels.contains(Build.MODEL)) {
            return true;
        }
        return false;
    }


    /**
     * 判断是否使用 MediaCodec 编码
     * API 19 及以下时使用 ffmpeg 实现编码
     */
    public static boolean useMediaCodec(Context context) {
        // The check is inclusive: API 19 returns false, while API 20 and 21 return true.
        if (Build.VERSION.SDK_INT <= 19) {
            LogUtils.e("CodecUtil", "api <= 19, use ffmpeg encode, device model: " + Build.MODEL);
            return false;
        }
        LogUtils.e("CodecUtil", "use mediaCodec encode, device model: " + Build.MODEL);
        return true;
    }
}
