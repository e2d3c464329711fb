package com.cydelor.advanceditor.editbase.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Holds an editor's output picture and draws it into the display view: fitted and centred in the
 * view, then moved by the display's zoom matrix.
 */
public abstract class Engine {

    public interface SaveHandler {
        void save();
    }

    public interface BackHandler {
        void onBack();
    }

    public interface Controller {
        Object getHistory();
    }

    protected Matrix matrix = new Matrix();
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    protected Bitmap output = null;
    protected boolean showOriginal = false;
    protected SaveHandler saveHandler = null;
    protected BackHandler backHandler = null;
    protected Controller controller = null;

    public void setMatrix(Matrix matrix) {
        // Keeps the caller's Matrix object, so later changes to it show on the next draw.
        this.matrix = matrix;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** A pinch step and the zoom it reached; the base engine draws through the matrix only. */
    public void onScale(float step, float scale) {
    }

    public void draw(Canvas canvas) {
        // Nothing can be fitted until there is a picture and a measured view, and this also avoids
        // dividing by a zero size.
        if (output == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Fits the whole picture inside the view: a 1080x1920 view and a 2000x1000 bitmap give fit
        // = min(0.54, 1.92) = 0.54, so the picture is 1080x540 and is moved down by 690.
        float fit = Math.min(viewWidth / (float) output.getWidth(), viewHeight / (float) output.getHeight());
        Matrix drawMatrix = new Matrix();
        drawMatrix.setScale(fit, fit);
        drawMatrix.postTranslate((viewWidth - output.getWidth() * fit) / 2, (viewHeight - output.getHeight() * fit) / 2);
        if (matrix != null) {
            // Applied after the fit and centring, so the display's zoom works in view pixels.
            drawMatrix.postConcat(matrix);
        }
        canvas.drawBitmap(output, drawMatrix, null);
    }

    public Bitmap getOutput() {
        return output;
    }

    public void setOutput(Bitmap output) {
        this.output = output;
    }

    public boolean isModified() {
        // The base engine never reports changes.
        return false;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public SaveHandler getSaveHandler() {
        return saveHandler;
    }

    public BackHandler getBackHandler() {
        return backHandler;
    }

    public Controller getController() {
        return controller;
    }
}
