/*
 * Receives detection results. 2D results carry 3D marks, while 3D results carry an image scale
 * instead.
 */
package com.cydelor.mediabridgelib.detect;

public interface IDetectCallback {

    void onDetect2D(float[][] landMarks, float[][] eulerAngel, float[][] marks66, float[][] marks3D);

    void onDetect3D(float[][] landMarks, float[][] eulerAngel, float[][] marks66, float[] imageScale);
}
