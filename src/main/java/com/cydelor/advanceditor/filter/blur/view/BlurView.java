/*
 * Hosts a BlurSurface inside a LinearLayout and forwards blur settings to it. The surface starts
 * at 1x1, and fitSurfaceToImage later resizes it to the aspect-fitted, centred rectangle of the
 * current image. Fitting is tried on setImage and again on every size change, so whichever of
 * image or layout arrives last triggers it.
 */
package com.cydelor.advanceditor.filter.blur.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BlurView extends LinearLayout {
    BlurSurface surface;

    public BlurView(Context context) {
        super(context);
        initSurface();
    }


    private void initSurface() {
        surface = new BlurSurface(getContext());
        //display it with minimum size
        LayoutParams params = new LayoutParams(1, 1);
        addView(surface, 0, params);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    public void setOpenBlurEffect(boolean openBlur) {
        surface.setOpenBlur(openBlur);
    }

    public void setImageSync(Bitmap bitmap) {
        surface.setImageSync(bitmap);
    }

    public void setImage(Bitmap bitmap) {
        surface.setImage(bitmap);
        fitSurfaceToImage();
    }

    public void setMaskImage(Bitmap bitmap) {
        surface.setMaskBmp(bitmap);
    }

    public void setBlurRadius(float radius) {
        surface.setBlurRadius(radius);
    }

    /**
     * Returns early while either the image or the view has no size; onSizeChanged calls it again
     * once layout gives the view a size.
     */
    private void fitSurfaceToImage() {
        int imageWidth = surface.getImageWidth();
        int imageHeight = surface.getImageHeight();
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }

        // update frame layout
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        RectF imageRect = new RectF(0, 0, imageWidth, imageHeight);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        Matrix matrix = new Matrix();
        // Example: a 2000x1000 image in a 1080x1920 view scales by 0.54 to 1080x540, centred at
        // top 690, so the margins become left 0, top 690, right 0.
        matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(imageRect);
        //只改变surface的布局，使其与图片按比例居中后的区域一致
        LayoutParams lps = (LayoutParams) surface.getLayoutParams();
        lps.leftMargin = (int) imageRect.left;
        lps.topMargin = (int) imageRect.top;
        // The right margin mirrors the left one so the horizontal inset is symmetric.
        lps.rightMargin = (int) imageRect.left;
        lps.width = (int) imageRect.width();
        lps.height = (int) imageRect.height();
        // The LayoutParams are changed in place, and BlurLayoutTask is posted to the view's
        // handler for the follow-up work.
        getHandler().post(new BlurLayoutTask(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitSurfaceToImage();
    }
}
