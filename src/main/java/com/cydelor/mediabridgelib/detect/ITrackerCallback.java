package com.cydelor.mediabridgelib.detect;

import android.graphics.Rect;

public interface ITrackerCallback {

    /**
     * 检测到人脸数据回调
     *
     * @param faceCount   数量
     * @param landMarks   关键点
     * @param eulerAngle  欧拉角
     * @param translation 平移
     * @param marks3D     3D点
     */
    void onDetect(int faceCount, float[][] landMarks, float[][] eulerAngle, float[][] translation, float[][] marks3D, float[][] generic, Rect[] rect, float[][] marks66);
}
