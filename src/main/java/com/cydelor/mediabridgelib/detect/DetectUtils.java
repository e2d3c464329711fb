/*
 * A static facade over the helper class held in MediaBridgeFactory.mHelperClass, plus mutable
 * global detection settings. The constant getters call getConstField twice, once to test for null
 * and once to read, and fall back to "", 0 or false. Method wrappers call the helper's static
 * methods by reflection. On any exception they print it and return false, null or the input array
 * unchanged. If mHelperClass is null, the NullPointerException is caught as well, so every getter
 * and wrapper returns its default.
 */
package com.cydelor.mediabridgelib.detect;

import com.cydelor.mediabridgelib.abstractor.MediaBridgeFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DetectUtils {

    private static final String TAG = "DetectUtils";

    /**
     * A fixed cap, separate from getFaceCountNum, which reads the helper's own FACE_COUNT_NUMBER.
     */
    public static final int MAX_FACE_NUM = 3;

    public static long TRACTTIME;
    public static boolean mPrintTimeLog;
    public static float mAlgorithmTrackTime;
    public static boolean FRONTCAMERA = false;
    //是否开启眼球识别
    public static boolean ENABLE_IRIS;

    @Deprecated
    public static int ROTATE_DEGREE;

    @Deprecated
    public static int PREVIEW_DEGREE;

    @Deprecated
    public static int IMAGE_ORIENT;

    @Deprecated
    public static int DISPLAY_ORIENT;

    //精度级别
    public static int mPrecisionLevel;
    //人脸识别库开关
    public static boolean USYS_FACE_DETECT = false;

    //算法稳定级别
    public static long STABILITY = 3;

    /*获取算法库提供的api 版本号信息*/
    public static String getApiLevel(){
        if(getConstField("API_LEVEL") != null){
            // The field is read a second time. This cast is outside any try, so a non-String value
            // throws ClassCastException to the caller.
            return (String)getConstField("API_LEVEL");
        }else{
            return "";
        }
    }

    /*获取算法库中提供的可检测人脸的个数*/
    public static int getFaceCountNum(){
        if(getConstField("FACE_COUNT_NUMBER")!=null){
            // The (int) cast unboxes an Integer. A field of any other type throws
            // ClassCastException here, uncaught.
            return (int)getConstField("FACE_COUNT_NUMBER");
        }else{
            return 0;
        }
    }

    /*获取算法库中提供的嘴巴开合度的索引号*/
    public static int getMouthDetectIndex(){
        if(getConstField("MOUTH_DETECT_INDEX")!=null){
            return (int)getConstField("MOUTH_DETECT_INDEX");
        }else{
            return 0;
        }
    }

    /*获取算法库中提供的调用接口的方式信息*/
    public static String getCodeEngine(){
        if(getConstField("CODE_ENGINE")!=null){
            return (String)getConstField("CODE_ENGINE");
        }else{
            return "";
        }
    }

    /*是否使用uLs库的判断标识*/
    public static boolean useUlsLib(){
        if(getConstField("ulsLib")!=null){
            return (boolean) getConstField("ulsLib");
        }else{
            return false;
        }

    }

    /*是否检测到眼睛闭合*/
    public static boolean isEyeClose(float[] marks, float threshold){

        try{
            // false covers both an open eye and any reflection failure, so the two cannot be told
            // apart here.
            return (boolean)MediaBridgeFactory.mHelperClass.getMethod("isEyeClose", float[].class, float.class).invoke(null, marks, threshold);

        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /*是否检测到嘴巴张开*/
    public static boolean isMouthOpen(float[] marks, float threshold){

        try{
            return (boolean)MediaBridgeFactory.mHelperClass.getMethod("isMouthOpen", float[].class, float.class).invoke(null, marks, threshold);
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;

    }

   public static float[][] processEulerAngle(float[][] eulerAngle, boolean isSideFaceMirror, int orientation){

        try{
           // Returns null on failure, unlike processMarks, which hands back its input.
           return (float[][]) MediaBridgeFactory.mHelperClass.getMethod("processEulerAngleStatic", float[][].class, boolean.class, int.class).invoke(null, eulerAngle, isSideFaceMirror, orientation);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
   }

    public static float[] processMarks(float[] marksArrays, boolean isSideFaceMirror, int width, int height, int orientation){

        try {
            return (float[])MediaBridgeFactory.mHelperClass.getMethod("processMarksStatic", float[].class, boolean.class, int.class, int.class, int.class).invoke(null, marksArrays, isSideFaceMirror, width, height, orientation);
        }catch (Exception e){
            e.printStackTrace();
        }

        // On failure the input array is returned as is, so the caller gets unprocessed marks
        // rather than null.
        return marksArrays;

    }

    public static float[][] processMarks(float[][] marksArrays, boolean isSideFaceMirror, int width, int height, int orientation){

        try {
            // The float[][].class signature selects the helper's two-dimensional
            // processMarksStatic overload.
            return (float[][])MediaBridgeFactory.mHelperClass.getMethod("processMarksStatic", float[][].class, boolean.class, int.class, int.class, int.class).invoke(null, marksArrays, isSideFaceMirror, width, height, orientation);
        }catch (Exception e){
            e.printStackTrace();
        }

        return marksArrays;

    }

    public static float[] revertProcessMarks(boolean needMirror, float[] marksArray, boolean mirrorOnly, int width, int height) {

        try {
            // Looks up the helper's four-parameter revertProcessMarks and returns the input array
            // on failure.
            return (float[]) MediaBridgeFactory.mHelperClass.getMethod("revertProcessMarks", float[].class, boolean.class, int.class, int.class).invoke(null, marksArray, mirrorOnly, width, height);
        }catch (Exception e){
            e.printStackTrace();
        }

        return marksArray;

    }

    public static float[] revertProcessMarks(float[] marksArray, boolean needMirror, boolean mirrorOnly, int width, int height, int orientation) {
        try {
            // Looks up the six-parameter overload, which also takes needMirror and orientation.
            return (float[]) MediaBridgeFactory.mHelperClass.getMethod("revertProcessMarks", float[].class , boolean.class , boolean.class , int.class , int.class , int.class).invoke(null, marksArray, needMirror, mirrorOnly, width, height, orientation);
        }catch (Exception e){
            e.printStackTrace();
        }

        return marksArray;
    }

    private static Object getConstField(String field_name){

        try {

            Field f = MediaBridgeFactory.mHelperClass.getField(field_name);
            // get(null) reads a static field and boxes primitives, for example an int into an
            // Integer. An instance field throws NullPointerException, which is caught and gives
            // null.
            return f.get(null);

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private static Object invokeStaticMethod(String class_name, String method_name, Object[] args) throws Exception {
        // Parameter types come from the arguments' runtime classes. A method declared with int is
        // not matched by an Integer argument, and getMethod throws NoSuchMethodException. A null
        // element throws NullPointerException.
        Class obj_class = Class.forName(class_name);

        Class[] argsClass = new Class[args.length];

        for (int i = 0, j = args.length; i < j; i++) {
            argsClass[i] = args[i].getClass();
        }
        Method method = obj_class.getMethod(method_name, argsClass);
        return method.invoke(null, args);
    }


    //单人脸多人脸的逻辑识别
    public static boolean checkIsUls(){
        // Same null-guarded double read as the other boolean getters, defaulting to false when the
        // isUls field is absent.
        if(getConstField("isUls")!=null){
            return (boolean) getConstField("isUls");
        }else {
            return false;
        }

    }

}
