/*
 * Wraps a native 3D face-sticker engine behind a handle returned by initEngine, created for the
 * given frame size with multi-face support on. Callers feed face landmarks and a glass sticker,
 * call drawFrame, and finally call release, which frees the native side and resets the handle to
 * 0. Each method first runs Checks.check on a non-zero handle, so calls made after release,
 * including a second release, hit that check.
 */
package com.cydelor.stickersdk.threedimension;

import android.graphics.Bitmap;

import sdk.common.sticker.model.GlassSticker;

import com.cydelor.common.utils.Checks;
import com.cydelor.mediabridgelib.detect.DetectUtils;

public class ThreeDimensionEngine  {
  public ThreeDimensionEngine(int width, int height) {
    engineHandle = initEngine(width, height, true);
    Checks.check(engineHandle != 0);
  }
  public void updateLandmarks(float[][] landmarks, float[][] outer_landmarks, float[][] eyebrow_landmarks, float[][] nose_landmarks, float[] mat, boolean mirror, int rotate) {
    Checks.check(engineHandle != 0);
    boolean useUlsLib = DetectUtils.useUlsLib();
    // Y is flipped whenever the Uls library is off, or when it is on and IMAGE_ORIENT is 90; with
    // the library on and orientation 0, flipY is false.
    boolean flipY = !useUlsLib || DetectUtils.IMAGE_ORIENT == 90;
    set3DLandMarks(engineHandle, landmarks, outer_landmarks, eyebrow_landmarks, nose_landmarks, mat, mirror, flipY, useUlsLib);
  }
  public void drawFrame() {
    Checks.check(engineHandle != 0);
    draw(engineHandle);
  }

  public void setGlassSticker(Bitmap bp, GlassSticker gs, int fileRoot,int faceIndex,int mirror) {
    Checks.check(engineHandle != 0);
    set3DGlassSticker(engineHandle, gs,bp,fileRoot,faceIndex,mirror);
  }

  public void release() {
    Checks.check(engineHandle != 0);
    unInitEngine(engineHandle);
    engineHandle = 0;
  }

  private native long initEngine(int width, int height, boolean multiFace);
  private native void set3DLandMarks(long ptr, float[][] landmarks, float[][] outer_landmarks, float[][] eyebrow_landmarks, float[][] nose_landmarks, float[] mat, boolean mirror, boolean flipY, boolean useUlsLib);
  private native int set3DGlassSticker(long engineHandle, GlassSticker gs, Bitmap bp,int fileRoot,int faceIndex,int mirror);
  private native void draw(long ptr);
  private native void unInitEngine(long ptr);

  private long engineHandle = 0;
}
