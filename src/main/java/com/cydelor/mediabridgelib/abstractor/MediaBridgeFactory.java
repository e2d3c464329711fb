/*
 * Keeps statically registered classes for a bridge factory and its helpers, and creates detection
 * and tracking objects through that factory by reflection. initDetect must run first to register
 * the factory class; until then, and whenever reflective construction fails, getDetectInstance and
 * getTrackerInstance return null. Each of those calls constructs a fresh factory instance instead
 * of reusing one.
 */
package com.cydelor.mediabridgelib.abstractor;

import android.util.Log;

import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.mediabridgelib.detect.ITracker;

/**
 * 通过传入的工厂类生成IBridgeFactory对象，并由其创建检测、跟踪对象
 */
public class MediaBridgeFactory {
    private static final String TAG = "MediaBridgeFactory";
    public static Class<?> mHelperClass;
    public static Class<?> mRtHelperClass;
    private static Class<?> mFactoryClass;

    /**
     * Needs a no-argument constructor on the registered class; any failure while constructing or
     * casting is printed and turns into a null result.
     */
    private static IBridgeFactory getBridgeFactory(Class<?> factoryClass) {
        IBridgeFactory bridgeFactory = null;
        if(factoryClass != null){
            try {
                bridgeFactory = (IBridgeFactory) factoryClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bridgeFactory;
    }

    public static IDetectInterface getDetectInstance() {
        IBridgeFactory factory = getBridgeFactory(mFactoryClass);
        if(factory == null){
            return null;
        }
        return factory.getDetectInstance();
    }

    public static ITracker getTrackerInstance() {
        IBridgeFactory factory = getBridgeFactory(mFactoryClass);
        if(factory == null){
            return null;
        }
        return factory.getTrackerInstance();
    }

    /**
     * Each registration is checked on its own: a rejected argument only logs an error and leaves
     * the earlier value of that field as it was. detectClass is stored in mHelperClass and in
     * mRtHelperClass only for the interfaces it actually implements.
     */
    public static void initDetect(Class detectFactoryClass, Class detectClass){
        if (detectFactoryClass != null && IBridgeFactory.class.isAssignableFrom(detectFactoryClass)) {
            mFactoryClass = detectFactoryClass;
        } else {
            Log.e(TAG, "FactoryClass must implement the interface <IBridgeFactory>");
        }

        if (detectClass != null && IDetectInterface.class.isAssignableFrom(detectClass)) {
            mHelperClass = detectClass;
        } else {
            Log.e(TAG, "detectClass must implement the interface <IDetectInterface>");
        }

        if (detectClass != null && ITracker.class.isAssignableFrom(detectClass)) {
            mRtHelperClass = detectClass;
        } else {
            Log.e(TAG, "detectClass must implement the interface <IDetectInterface>");
        }
    }
}
