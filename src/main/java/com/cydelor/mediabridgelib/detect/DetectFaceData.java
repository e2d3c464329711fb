/*
 * Holds one detection result as the six arrays given to the constructor. The arrays are stored by
 * reference, not copied, in public mutable fields.
 */
package com.cydelor.mediabridgelib.detect;

/**
 * 算法输出的原始人脸数据
 */

public class DetectFaceData {

    public float[][] mLandMarks;     // 关键点坐标

    public float[][] mEulerAngel;    // 欧拉角

    public float[][] m66Marks;      // 66个点

    public float[][] m3DMarks;

    public float[][] mTran;         // 平移

    public float[] mImageScale;

    public DetectFaceData(float[][] landMarks, float[][] eulerAngel, float[][] m66Marks,
                          float[][] m3DMarks, float[][] tran, float[] imageScale) {
        this.mLandMarks = landMarks;
        this.mEulerAngel = eulerAngel;
        this.m66Marks = m66Marks;
        this.m3DMarks = m3DMarks;
        this.mTran = tran;
        this.mImageScale = imageScale;
    }
}
