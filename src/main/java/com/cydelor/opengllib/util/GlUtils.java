/*
 * GL helpers: a GLES 3 support check, draining and logging of GL errors, and creation of an empty
 * RGBA 2D texture. The library load in the static block runs once, when the class is first used,
 * and its result feeds the GLES 3 check.
 */
package com.cydelor.opengllib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;

import com.cydelor.common.utils.LogUtils;

import static android.opengl.GLES20.*;

public class GlUtils {

    /**
     * Stays true only if loading GLESv3 succeeds.
     */
    private static boolean glesLoaded = true;

    static {
        try {
            System.loadLibrary("GLESv3");
        } catch (Throwable e) {
            glesLoaded = false;
        }
    }

    public static boolean isGles3Supported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its high 16 bits, so 0x30000 means 3.0; both
        // the device and the loaded library must support it.
        return info.reqGlEsVersion >= 0x30000 && glesLoaded;
    }

    public static boolean checkGlError(String tag) {
        int error;
        boolean result = false;
        // GL can hold several error flags, so glGetError is read until GL_NO_ERROR; the result is
        // true if any error was found.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            LogUtils.error("TextureUtils", tag + ": " + String.format("glError: 0x%X", error));
            result = true;
        }

        return result;
    }

    public static int createTexture2D(int width, int height) {
        int[] array = new int[1];
        glGenTextures(1, array, 0);
        int texId = array[0];

        glBindTexture(GL_TEXTURE_2D, texId);
        // Linear filtering with edge clamping; no mipmaps are made, and this min filter does not
        // need any.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D,GL_TEXTURE_WRAP_S,GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D,GL_TEXTURE_WRAP_T,GL_CLAMP_TO_EDGE);

        checkGlError("glBindTexture" + texId);
        // Allocates width x height RGBA bytes with no data; for example 1280x720 takes 3,686,400
        // bytes. The texture is unbound afterward and its id is returned to the caller, who owns
        // it.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
        glBindTexture(GL_TEXTURE_2D, 0);
        checkGlError("glTexImage2D");

        return texId;
    }
}
