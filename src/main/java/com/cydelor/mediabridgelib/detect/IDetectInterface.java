/*
 * Contract for a face detector that is fed frames through detectFrame. Its getters return the same
 * six kinds of per-face arrays that DetectFaceData holds, alongside init, start, stop and release.
 */
package com.cydelor.mediabridgelib.detect;

import android.content.Context;

public interface IDetectInterface {

    void init(Context context, int pixelCount, boolean Algorithm3D);

    void setDetectCallBack(IDetectCallback detectCallback);

    void detectFrame(byte[] data, int width, int height, boolean needMirror, int orientation);

    void startDetect();

    void stopDetect();

    void release();

    float[][] getMarks();

    float[][] getEulerAngles();

    float [][] get66Marks();

    float[][] get3DMarks();

    float[][] getTranslate();

    float[] getImageScale();

    void setStability(int delay);

    void setTrackMode(boolean needTrackMode);
}
