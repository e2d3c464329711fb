/*
 * An ImageView whose drawing is zoomed and panned by a TouchZoomHelper. Before each draw, it maps
 * the drawable's bounds through the image matrix so the helper knows where the picture sits in the
 * view. It then applies the helper's matrix to the canvas before the normal ImageView drawing.
 * Touch listeners set from outside are handed to the helper, which gets the events and forwards
 * them to that listener.
 */
package com.cydelor.ui.scaledview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ScaledImageView extends ImageView {
    private TouchZoomHelper touchHelper = null;

    private void initTouchHelper() {
        this.touchHelper = new TouchZoomHelper(this);
    }

    private void updateImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF drawableBounds = new RectF(drawable.getBounds());
        RectF imageRect = new RectF();
        getImageMatrix().mapRect(imageRect, drawableBounds);
        this.touchHelper.setContentRect(imageRect);
    }

    public Matrix getTouchMatrix() {
        return this.touchHelper.getMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateImageRect();
        canvas.concat(this.touchHelper.getMatrix());
        super.onDraw(canvas);
    }

    public void setMaxScaleFactor(float maxScale) {
        this.touchHelper.setMaxScale(maxScale);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        // While the helper is being built, the field is still null, so the helper's own
        // registration in its constructor reaches the real view listener. Any listener set later
        // is kept by the helper instead of replacing it.
        if (this.touchHelper == null || onTouchListener == this.touchHelper) {
            super.setOnTouchListener(onTouchListener);
        } else {
            this.touchHelper.setUserTouchListener(onTouchListener);
        }
    }

    public ScaledImageView(Context context) {
        super(context);
        initTouchHelper();
    }

    public ScaledImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initTouchHelper();
    }
}
