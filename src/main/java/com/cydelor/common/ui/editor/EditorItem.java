/*
 * Base for items drawn in an editor: each item keeps a Matrix that maps its content space (0,0 to
 * its width and height) onto the view, and a pivot point that rotate and scale turn around.
 * translate moves the matrix and the pivot together, while translateMatrix moves only the matrix.
 * setDisplayRect must run before containsPoint, because it builds the content rect. Later calls to
 * setDisplayRect remap the matrix and pivot from the old display rect to the new one. Subclasses
 * supply the sizes, the drawing and the copying.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

public abstract class EditorItem {
    private Matrix matrix = null;
    private float pivotX = 0;
    private float pivotY = 0;
    private RectF contentRect = null;
    private RectF displayRect = null;
    protected Context context;

    protected EditorItem(Context context) {
        this.context = context;
        matrix = new Matrix();
    }

    /**
     * Copies the matrix values and the pivot, and gives the target its own RectF copies, so that
     * later edits to one item's rects do not reach the other.
     */
    protected void copyStateTo(EditorItem from, EditorItem to) {
        to.matrix.set(from.matrix);
        to.pivotX = from.pivotX;
        to.pivotY = from.pivotY;
        to.displayRect = new RectF(from.displayRect);
        to.contentRect = new RectF(from.contentRect);
    }

    public abstract EditorItem copy();

    public abstract void draw(Canvas canvas);

    /**
     * setDisplayRect uses this to choose between remapping the existing transform and resetting
     * it; a null rect or a zero width or height counts as having no bounds.
     */
    public boolean hasBounds() {
        return displayRect != null && displayRect.width() != 0 && displayRect.height() != 0;
    }

    /**
     * Unlike translate, this leaves the pivot in place; TextItem uses it to re-centre after its
     * size changes.
     */
    public void translateMatrix(float x, float y) {
        getMatrix().postTranslate(x, y);
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public Context getContext() {
        return context;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract int getContentHeight();

    public abstract int getContentWidth();

    /**
     * Maps the view point back through the inverted matrix into content space, then tests it
     * against the content rect. The content rect stays null until setDisplayRect runs, so this
     * call needs that step first.
     */
    public boolean containsPoint(float x, float y) {
        Matrix matrix = new Matrix();
        getMatrix().invert(matrix);
        float[] mapped = new float[2];
        mapped[0] = x;
        mapped[1] = y;
        matrix.mapPoints(mapped);
        return contentRect.contains(mapped[0], mapped[1]);
    }

    public abstract void flip(boolean horizontal, boolean vertical);

    /**
     * The pivot moves with the item, so later rotations and scales still turn around the same
     * point of the item.
     */
    public void translate(float dx, float dy) {
        getMatrix().postTranslate(dx, dy);
        pivotX += dx;
        pivotY += dy;
    }

    /**
     * Post-applied, so it acts after the existing transform, around the pivot in view coordinates.
     */
    public void rotate(float degrees) {
        getMatrix().postRotate(degrees, pivotX, pivotY);
    }

    public void scale(float scaleX, float scaleY) {
        getMatrix().postScale(scaleX, scaleY, pivotX, pivotY);
    }

    public void setColor2(int color) {
        if (this instanceof TextItem) {
            throw new RuntimeException("Not Supported.");
        }
    }

    /**
     * When bounds already exist, the FILL matrix maps the old display rect onto the new one and is
     * appended to the transform. For example, going from 0,0,100,100 to 0,0,200,100 doubles x, so
     * the pivot (50,50) moves to (100,50). Without bounds, the matrix resets to identity and the
     * pivot goes to the content centre. Either way, the content rect is rebuilt from the current
     * size.
     */
    public void setDisplayRect(RectF display) {
        if (hasBounds()) {
            Matrix newRect = new Matrix();
            newRect.setRectToRect(displayRect, display, Matrix.ScaleToFit.FILL);
            matrix.postConcat(newRect);
            float[] pivot = {pivotX, pivotY};
            newRect.mapPoints(pivot);
            pivotX = pivot[0];
            pivotY = pivot[1];
        } else {
            pivotX = getWidth() / 2.0f;
            pivotY = getHeight() / 2.0f;
            matrix = new Matrix();
        }
        displayRect = display;
        Log.e("ggg", "display.width = " + getWidth() + ".height=" + getHeight());
        contentRect = new RectF(0, 0, getWidth(), getHeight());
    }

    public void setText(String text) {
        if (this instanceof TextItem) {
            throw new RuntimeException("Not Supported.");
        }
    }

    public abstract void setTextSize(float textSize);

    public void setTypeface(Typeface typeface) {
        if (this instanceof TextItem) {
            throw new RuntimeException("Not Supported.");
        }
    }
}
