package com.cydelor.codecsdk.base.util;

import com.cydelor.common.utils.LogUtils;

import java.lang.reflect.Method;

public final class ReflectUtils {

    /**
     * Calls a static method by class and method name; null when either is missing or it throws.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            // The receiver is null because the method is static. A void method also returns null,
            // the same as a failure.
            return method.invoke(null, args);
        } catch (Exception e) {
            LogUtils.error("ReflectUtils", "invoke " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
