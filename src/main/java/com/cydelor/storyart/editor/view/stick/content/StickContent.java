package com.cydelor.storyart.editor.view.stick.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;

/**
 * What a sticker widget shows (an image or a text) and where: the content is drawn in its own
 * rect (0, 0, width, height) through a matrix that moves, scales and rotates it, clipped to the
 * crop rect when one is set. Text-only and image-only settings do nothing on the other kind.
 */
public abstract class StickContent {
    protected Context context;
    protected Matrix matrix = new Matrix();
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected RectF cropRect = new RectF();
    protected boolean flip;
    protected float shadowRadius;
    protected float cornerRadius;

    protected StickContent(Context context) {
        this.context = context;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content in its own rect; the matrix is already applied. */
    protected abstract void drawContent(Canvas canvas);

    public abstract StickContent copy();

    protected void copyTo(StickContent other) {
        // Values are copied into the other's own matrix, paint and rect, so the copy moves and
        // crops independently.
        other.matrix.set(matrix);
        other.paint.set(paint);
        other.cropRect.set(cropRect);
        other.flip = flip;
        other.shadowRadius = shadowRadius;
        other.cornerRadius = cornerRadius;
    }

    /**
     * The order matters. The crop is clipped before the matrix, so cropRect is in canvas
     * coordinates, not content coordinates.
     */
    public void draw(Canvas canvas) {
        int save = canvas.save();
        if (!cropRect.isEmpty()) {
            canvas.clipRect(cropRect);
        }
        canvas.concat(matrix);
        // The flip mirrors about the content's own centre after the matrix, so the content stays
        // in place on screen.
        if (flip) {
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        // Undoes the clip, the matrix, the flip and any clip drawContent added.
        canvas.restoreToCount(save);
    }

    public RectF getContentRect() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * Maps the point back into content space, so rotation and scale are taken into account.
     */
    public boolean contains(float x, float y) {
        float[] point = {x, y};
        getInverseMatrix().mapPoints(point);
        return getContentRect().contains(point[0], point[1]);
    }

    /**
     * This is the live matrix: changing it moves the content.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    public Matrix getInverseMatrix() {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return inverse;
    }

    public void setMatrix(float[] values) {
        matrix.setValues(values);
    }

    /**
     * The content's centre in screen coordinates. For example, a 200x100 content translated by
     * (50, 0) gives (150, 50).
     */
    private float[] mappedCenter() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    /** Moves the content by (dx, dy). */
    public void setPosition(float dx, float dy) {
        // The translation is post-applied, so dx and dy are in screen pixels whatever the current
        // scale or rotation.
        matrix.postTranslate(dx, dy);
    }

    /** The content's centre on screen. */
    public float getPositionX() {
        return mappedCenter()[0];
    }

    public float getPositionY() {
        return mappedCenter()[1];
    }

    /**
     * Scales about the current on-screen centre, so the centre stays where it is.
     */
    public void scale(float sx, float sy) {
        float[] center = mappedCenter();
        matrix.postScale(sx, sy, center[0], center[1]);
    }

    /**
     * Rotates about the on-screen centre; degrees are clockwise on the canvas.
     */
    public void rotate(float degrees) {
        float[] center = mappedCenter();
        matrix.postRotate(degrees, center[0], center[1]);
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The length of the first column, so rotation doesn't change it. For example, scale 2
        // turned 90 degrees gives MSCALE_X 0 and MSKEW_Y 2, so the result is 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public float getSkewX() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSKEW_X];
    }

    public float getSkewY() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSKEW_Y];
    }

    /**
     * This is the axis-aligned bounds after mapping, so rotation widens it: a 100x100 content at
     * 45 degrees is about 141 wide.
     */
    public float getDisplayWidth() {
        RectF rect = getContentRect();
        matrix.mapRect(rect);
        return rect.width();
    }

    public float getDisplayHeight() {
        RectF rect = getContentRect();
        matrix.mapRect(rect);
        return rect.height();
    }

    /**
     * Returns the live rect; changing it changes the crop.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    public void setCropRect(RectF rect) {
        // Null clears the crop, and an empty rect means no clip in draw.
        cropRect.set(rect == null ? new RectF() : rect);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setColorMatrix(float[] values) {
        // Null removes the filter; otherwise values is a 4x5 colour matrix of 20 floats.
        paint.setColorFilter(values == null ? null : new ColorMatrixColorFilter(new ColorMatrix(values)));
    }

    public void setShadowRadius(float radius) {
        // Takes effect on the next draw; on text it also changes getWidth and getHeight.
        shadowRadius = radius;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
    }

    /** Settles pending edits; contents with none keep this. */
    public void applyChanges() {
    }

    /**
     * The defaults below serve the other kind of content: setters ignore their input and getters
     * return empty or zero.
     */
    public void setBitmap(Bitmap bitmap, int index) {
    }

    public CharSequence getText() {
        return "";
    }

    public void setText(String text) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public Layout.Alignment getAlignment() {
        return Layout.Alignment.ALIGN_NORMAL;
    }

    public void setAlignment(Layout.Alignment alignment) {
    }

    public void setTextStyle(int style) {
    }

    public void setTextGravity(int gravity) {
    }

    public void setLineSpacing(float spacing) {
    }

    public int getSpacing() {
        return 0;
    }

    public int getLineCount() {
        return 0;
    }

    public int getMaxLength() {
        return 0;
    }

    public int getFontIndex() {
        return 0;
    }

    public int getStrokeColor() {
        return 0;
    }
}
