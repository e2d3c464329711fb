package com.cydelor.mediabridgelib.util;

import com.cydelor.common.utils.ExifUtils;

/** The rotation in degrees that a JPEG's EXIF orientation asks for. */
public final class ExifUtil {
    private ExifUtil() {
    }

    /**
     * The result comes straight from ExifUtils.getRotation; nothing here checks or adjusts it.
     */
    public static int getOrientation(byte[] jpeg) {
        return ExifUtils.getRotation(jpeg);
    }
}
