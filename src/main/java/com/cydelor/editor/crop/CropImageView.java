package com.cydelor.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.editor.crop.cropwindow.CropOverlayView;
import com.cydelor.editor.crop.math.CropRectUtil;

/**
 * Shows a bitmap fitted into the view with a movable crop window over it.
 */
public class CropImageView extends FrameLayout {

    private final ImageView imageView;
    private final CropOverlayView overlayView;
    private Bitmap bitmap = null;
    /** Where the bitmap is drawn, in this view's pixels. */
    private Rect bitmapRect = null;

    public CropImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        // The MATRIX scale type makes the image view use the matrix set in fitBitmap.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so it draws over the image and sees touches first.
        overlayView = new CropOverlayView(context);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        fitBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
    }

    private void fitBitmap() {
        // Before layout the size is 0; onSizeChanged calls this again once the size is known.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        bitmapRect = CropRectUtil.computeCropRectForViews(bitmap, this, overlayView.getBorderSize());
        Matrix matrix = new Matrix();
        // FILL stretches the bitmap onto bitmapRect exactly, so the overlay's rect and the drawn
        // image match.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bitmapRect), Matrix.ScaleToFit.FILL);
        imageView.setImageMatrix(matrix);
        overlayView.setBitmapRect(bitmapRect);
    }

    /** 0 never shows the guidelines, 1 while the window is touched, 2 always. */
    public void setGuidelines(int guidelines) {
        overlayView.setGuidelines(guidelines);
    }

    public void setFixedAspectRatio(boolean fixed) {
        overlayView.setFixedAspectRatio(fixed);
    }

    public void setAspectRatio(int x, int y) {
        overlayView.setAspectRatio(x, y);
    }

    /** The crop window in source-bitmap pixels; empty before the view has been laid out. */
    public RectF getTransformRectF() {
        if (bitmapRect == null) {
            return new RectF();
        }
        RectF window = overlayView.getCropWindow();
        float scaleX = bitmap.getWidth() / (float) bitmapRect.width();
        float scaleY = bitmap.getHeight() / (float) bitmapRect.height();
        // Example: a 4000 px wide bitmap drawn 1000 px wide from left 40 gives scaleX 4, so
        // window.left 290 maps to 1000.
        RectF rect = new RectF((window.left - bitmapRect.left) * scaleX, (window.top - bitmapRect.top) * scaleY,
                (window.right - bitmapRect.left) * scaleX, (window.bottom - bitmapRect.top) * scaleY);
        // Keeps the result inside the bitmap despite float error.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }
}
