package com.cydelor.common.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Clockwise rotation (0, 90, 180, 270) an image's EXIF orientation asks for; 0 when unknown.
 */
public class ExifUtils {

    /**
     * Any read or parse failure, including a missing file, gives 0 rather than an exception.
     */
    public static int getRotation(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static int getRotation(Uri uri, Context context) {
        // The resolver may return no stream; try-with-resources closes it when there is one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? 0 : toDegrees(new ExifInterface(in));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static int getRotation(byte[] data) {
        try {
            return toDegrees(new ExifInterface(new ByteArrayInputStream(data)));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        // A missing tag counts as normal. Mirrored and transposed orientations fall to the default
        // and give 0, so only pure rotations turn the image.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
