/*
 * Draws the sticker's bounding box as a closed four-sided path instead of a bitmap. setSize stores
 * the box corners in the sticker's own coordinates, applyMatrix maps them through the render
 * matrix, and draw joins the mapped corners, so a rotated or stretched sticker gets a matching
 * outline. Its hit test always fails, so it can never be selected.
 */
package com.cydelor.storyart.editor.enhance;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.config.AppConfig;

public class OutlineEnhance extends EnhanceMenu {

    private Paint paint;
    private Path path;
    private float[] rawPoints = new float[8];
    private float[] mappedPoints = new float[8];

    public OutlineEnhance(int mode) {
        super(1, StickEnhance.Location.CENTER, null);
        paint = new Paint();
        // mode 1: solid black outline, otherwise a dashed grey one
        paint.setColor(mode == 1 ? 0xFF000000 : 0xFFB8B8B8);
        paint.setStyle(Paint.Style.STROKE);
        // Whatever width is set here, draw replaces it with 3 times drawScale on every call.
        paint.setStrokeWidth(mode == 1 ? 6f : 2f);
        paint.setAntiAlias(true);
        float off = ThreadUtils.dp2px(AppConfig.getInstance().appContext, 8);
        // Dash and gap are both 8dp, converted to pixels through the app context.
        paint.setPathEffect(mode == 1 ? null : new DashPathEffect(new float[]{off, off}, 0));
        path = new Path();
    }

    @Override
    public void draw(Canvas canvas, float drawScale, double rotation) {
        paint.setStrokeWidth(3f * drawScale);
        // The path is rebuilt on every frame from the mapped corners, in the order setSize laid
        // them out.
        path.reset();
        path.moveTo(mappedPoints[0], mappedPoints[1]);
        path.lineTo(mappedPoints[2], mappedPoints[3]);
        path.lineTo(mappedPoints[4], mappedPoints[5]);
        path.lineTo(mappedPoints[6], mappedPoints[7]);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void setSize(float width, float height) {
        // Corners go clockwise from the top-left; super.setSize is not called, so the base anchor
        // points and matrix stay unset.
        rawPoints[0] = 0;
        rawPoints[1] = 0;
        rawPoints[2] = width;
        rawPoints[3] = 0;
        rawPoints[4] = width;
        rawPoints[5] = height;
        rawPoints[6] = 0;
        rawPoints[7] = height;
    }

    @Override
    public EnhanceMenu copy() {
        // The base copy shares paint and path with this outline; only the corner arrays are
        // duplicated.
        OutlineEnhance copy = (OutlineEnhance) super.copy();
        copy.rawPoints = rawPoints.clone();
        copy.mappedPoints = mappedPoints.clone();
        return copy;
    }

    @Override
    public boolean hitTest(float touchX, float touchY, float scale, int radius) {
        return false;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        matrix.mapPoints(mappedPoints, rawPoints);
    }
}
