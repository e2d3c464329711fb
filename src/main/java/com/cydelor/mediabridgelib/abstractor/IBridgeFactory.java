/*
 * Declares the factory contract that hands out a detection object and a tracker object on request.
 */
package com.cydelor.mediabridgelib.abstractor;

import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.mediabridgelib.detect.ITracker;

/**
 * 创建检测对象，检测工具接口，工厂类实现
 */
public interface IBridgeFactory {
    IDetectInterface getDetectInstance();

    ITracker getTrackerInstance();
}
