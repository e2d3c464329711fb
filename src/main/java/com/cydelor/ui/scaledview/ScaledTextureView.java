package com.cydelor.ui.scaledview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class ScaledTextureView extends TextureView {
    private boolean aspectFixed = false;
    private Matrix contentMatrix = null;
    private RectF contentRect = null;
    private int textureHeight = 0;
    private int textureWidth = 0;
    private Matrix transform = null;
    private TouchZoomHelper touchHelper = null;

    private void initTouchHelper() {
        this.touchHelper = new TouchZoomHelper(this);
    }

    /**
     * Fits the texture into the view, centred with aspect kept, and stores the mapping from the
     * full view to that fitted rect. Example: a 1000x500 texture in a 500x500 view gives the rect
     * (0,125,500,375) and a contentMatrix that scales y by 0.5, then moves it down 125.
     */
    private void updateContentTransform() {
        // Waits until both texture and view sizes are non-zero, which also keeps the divisions
        // below off zero.
        if (this.textureWidth != 0 && this.textureHeight != 0) {
            int width = getWidth();
            int height = getHeight();
            if (height != 0 && width != 0) {
                Matrix matrix = new Matrix();
                RectF rectF = new RectF(0.0f, 0.0f, (float) this.textureWidth, (float) this.textureHeight);
                RectF rectF2 = new RectF(0.0f, 0.0f, (float) width, (float) height);
                matrix.setRectToRect(rectF, rectF2, Matrix.ScaleToFit.CENTER);
                matrix.mapRect(rectF);
                Matrix matrix2 = new Matrix();
                matrix2.postScale(rectF.width() / rectF2.width(), rectF.height() / rectF2.height());
                matrix2.postTranslate(rectF.left, rectF.top);
                this.contentMatrix = matrix2;
                this.contentRect = rectF;
                this.touchHelper.setContentRect(rectF);
                invalidate();
            }
        }
    }

    public void setGestureFlags(boolean z, boolean z2) {
        this.touchHelper.setScaleAndPanEnabled(z, z2);
    }

    public Matrix getTouchMatrix() {
        return this.touchHelper.getMatrix();
    }

    @Override
    public void invalidate() {
        Matrix matrix = this.touchHelper.getMatrix();
        // With no content matrix, or with aspectFixed set, the touch matrix is used as the
        // transform directly.
        if (this.contentMatrix == null || this.aspectFixed) {
            this.transform = matrix;
        } else {
            Matrix matrix2 = this.transform;
            // A fresh matrix is needed while transform still aliases the helper's matrix;
            // otherwise set() would overwrite the live touch state.
            if (matrix2 == null || matrix2 == matrix) {
                this.transform = new Matrix();
            }
            this.transform.set(this.contentMatrix);
            // The content fit comes first, then the user's zoom and pan on top of it.
            this.transform.postConcat(matrix);
        }
        setTransform(this.transform);
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        updateContentTransform();
    }

    public void setMaxScaleFactor(float f) {
        this.touchHelper.setMaxScale(f);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        TouchZoomHelper touchZoomHelper = this.touchHelper;
        if (touchZoomHelper == null || onTouchListener == touchZoomHelper) {
            super.setOnTouchListener(onTouchListener);
        } else {
            touchZoomHelper.setUserTouchListener(onTouchListener);
        }
    }

    public void setTextureSize(int i, int i2) {
        setTextureSize(i, i2, false);
    }

    @Deprecated
    public void setTextureSize(int i, int i2, boolean z) {
        this.textureWidth = i;
        this.textureHeight = i2;
        this.aspectFixed = z;
        updateContentTransform();
    }

    public ScaledTextureView(Context context) {
        super(context);
        initTouchHelper();
    }

    public ScaledTextureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initTouchHelper();
    }
}
