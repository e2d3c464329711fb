/*
 * Generic callback that receives a FrameData together with its sender, whose type is T.
 */
package com.cydelor.codecsdk.base.listener;

import com.cydelor.codecsdk.base.bean.FrameData;

public interface FrameListener<T> {
    void onFrame(T sender, FrameData frame);
}
