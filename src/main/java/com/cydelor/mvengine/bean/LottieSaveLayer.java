/*
 * Keeps together the bitmap, canvas, lottie composition and drawable used for one lottie layer, so
 * callers can pass them around as one unit. It is a plain holder: every field starts null, and
 * nothing here links the canvas to the bitmap or the drawable to the composition.
 */
package com.cydelor.mvengine.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

public class LottieSaveLayer {
    /**
     * Setting a new bitmap does not replace or update the stored canvas.
     */
    private Bitmap bitmap = null;
    private Canvas canvas = null;
    private LottieComposition composition = null;
    private LottieDrawable lottieDrawable = null;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public LottieComposition getComposition() {
        return composition;
    }

    public void setComposition(LottieComposition composition) {
        this.composition = composition;
    }

    public LottieDrawable getLottieDrawable() {
        return lottieDrawable;
    }

    public void setLottieDrawable(LottieDrawable lottieDrawable) {
        this.lottieDrawable = lottieDrawable;
    }
}
