/*
 * A TextureView whose content is fitted to the texture's aspect ratio and then zoomed and panned
 * by a TouchZoomHelper. Once both the texture size and the view size are non-zero, a fit-center
 * rectangle is computed and turned into a content matrix. invalidate combines that matrix with the
 * helper's touch matrix and passes the result to setTransform. The helper invalidates the view
 * when its matrix changes, and a size change or a new texture size recomputes the fit.
 */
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

    private void updateContentTransform() {
        if (this.textureWidth != 0 && this.textureHeight != 0) {
            int width = getWidth();
            int height = getHeight();
            if (height != 0 && width != 0) {
                Matrix fit = new Matrix();
                RectF content = new RectF(0.0f, 0.0f, this.textureWidth, this.textureHeight);
                RectF viewRect = new RectF(0.0f, 0.0f, width, height);
                fit.setRectToRect(content, viewRect, Matrix.ScaleToFit.CENTER);
                fit.mapRect(content);
                // TextureView stretches its content over the whole view, so this matrix shrinks
                // the view-sized rect onto the fitted one. Example: a 1920x1080 texture in a
                // 1080x1920 view fits to 1080x607.5 with its top at 656.25. That gives a scale of
                // (1, 0.3164) and then a shift of (0, 656.25).
                Matrix contentMatrix = new Matrix();
                contentMatrix.postScale(content.width() / viewRect.width(), content.height() / viewRect.height());
                contentMatrix.postTranslate(content.left, content.top);
                this.contentMatrix = contentMatrix;
                this.contentRect = content;
                this.touchHelper.setContentRect(content);
                invalidate();
            }
        }
    }

    public void setGestureFlags(boolean scaleEnabled, boolean panEnabled) {
        this.touchHelper.setScaleAndPanEnabled(scaleEnabled, panEnabled);
    }

    public Matrix getTouchMatrix() {
        return this.touchHelper.getMatrix();
    }

    @Override
    public void invalidate() {
        Matrix matrix = this.touchHelper.getMatrix();
        // With aspectFixed set, or before any fit exists, the helper's matrix is used as is;
        // otherwise the fit is applied first and the touch matrix after it.
        if (this.contentMatrix == null || this.aspectFixed) {
            this.transform = matrix;
        } else {
            // A fresh matrix is needed while transform still aliases the helper's matrix, because
            // set() would otherwise overwrite the live touch state.
            if (this.transform == null || this.transform == matrix) {
                this.transform = new Matrix();
            }
            this.transform.set(this.contentMatrix);
            this.transform.postConcat(matrix);
        }
        setTransform(this.transform);
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentTransform();
    }

    public void setMaxScaleFactor(float maxScale) {
        this.touchHelper.setMaxScale(maxScale);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        if (this.touchHelper == null || onTouchListener == this.touchHelper) {
            super.setOnTouchListener(onTouchListener);
        } else {
            this.touchHelper.setUserTouchListener(onTouchListener);
        }
    }

    public void setTextureSize(int width, int height) {
        setTextureSize(width, height, false);
    }

    @Deprecated
    public void setTextureSize(int width, int height, boolean aspectFixed) {
        this.textureWidth = width;
        this.textureHeight = height;
        this.aspectFixed = aspectFixed;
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
