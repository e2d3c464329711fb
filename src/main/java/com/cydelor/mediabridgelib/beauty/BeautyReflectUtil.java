/*
 * Forwards beauty-filter calls to static methods of a class found by name at runtime, so this
 * module builds and runs without that class linked in. Each wrapper looks up the class and method
 * by reflection on every call and passes its arguments straight through. On any exception it
 * prints the stack trace and returns null or does nothing. useCPUBeauty is only a flag stored by
 * init and is not read by any method here.
 */
package com.cydelor.mediabridgelib.beauty;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class BeautyReflectUtil {

    private static final String BeautyClassName = "com.cydelor.facebeauty.BeautyUtil";

    public static boolean useCPUBeauty = false;

    /* 获取美颜组件中的人脸矩形框 */
    public static Rect beautifyGetFaceRect() {
        try {
            // A missing class or method, an exception thrown by the call, or a result that is not
            // a Rect is caught below and gives null, so callers must check for null.
            return (Rect) Class.forName(BeautyClassName).getMethod("beautifyGetFaceRectJNI").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /* 设置是否使用CPU美颜 */
    public static void init(boolean cpuMode) {
        // Only records the mode; nothing is called on the beauty class.
        useCPUBeauty = cpuMode;
    }

    /*  bitmap 数据塞入美颜组件 */
    public static void beautifyBitmap(Bitmap bitmap, int degree) {
        try {
            // The method is looked up with the primitive int.class, and invoke unboxes the boxed
            // degree to match it.
            Class.forName(BeautyClassName).getMethod("beautifyBitmapJNI", Bitmap.class, int.class).invoke(null, bitmap, degree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void beautifyUnInit() {
        try {
            Class.forName(BeautyClassName).getMethod("beautifyUnInitJNI").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] BitmapToNV21(Bitmap bitmap) {
        try {
            // Returns null when the lookup or the call fails, so check the array before using it.
            return (byte[]) Class.forName(BeautyClassName).getMethod("BitmapToNV21JNI", Bitmap.class).invoke(null, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void beautifyNv21(byte[] nv21, int width, int height, int degree, Rect faceRect) {
        try {
            // faceRect is passed through unchanged, so a null from beautifyGetFaceRect reaches the
            // beauty class as null.
            Class.forName(BeautyClassName).getMethod("beautifyNv21JNI", byte[].class, int.class, int.class, int.class, Rect.class)
                    .invoke(null, nv21, width, height, degree, faceRect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void beautifyJpegToTexture(byte[] data, int degree, Point texSize, int texId){
        try {
            Class.forName(BeautyClassName).getMethod("beautifyJpegToTextureJNI", byte[].class, int.class, Point.class, int.class)
                    .invoke(null, data, degree, texSize, texId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void beautifyUseBeauty4(boolean useBeauty4){
        try {
            Class.forName(BeautyClassName).getMethod("beautifyUseBeauty4JNI", boolean.class).invoke(null, useBeauty4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** true：组件识别当前是编辑状态，否则非编辑状态 */
    public static void beautifySetIsEditor(boolean isEditor){
        try {
            // Unlike the other wrappers, the method name looked up here has no JNI suffix.
            Class.forName(BeautyClassName).getMethod("beautifySetIsEditor", boolean.class).invoke(null, isEditor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
