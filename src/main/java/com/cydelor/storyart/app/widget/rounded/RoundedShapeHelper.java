/*
 * Holds the shape state for a view with rounded corners or a circular outline: a corner-radius
 * array, a path, a clip region, a paint and a stroke colour. init must run first, because it reads
 * the styled attributes and creates the bounds, path, region and paint the other methods use.
 * onSizeChanged records the size and rebuilds the path, and drawStroke then paints the border and
 * masks the canvas to that path. updateStrokeColor turns the view's current state flags into a
 * state array and pushes the matching colour back to the view.
 */
package com.cydelor.storyart.app.widget.rounded;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.cydelor.storyart.app.R;

import java.util.ArrayList;

public class RoundedShapeHelper {


    /**
     * <em>Internal usage. Clipping region</em>
     */
    public Region clipRegion;
    /**
     * <em>Internal usage. Dirty flag</em>
     */
    public boolean dirty;
    /**
     * <em>Internal usage. Clipping flag</em>
     */
    public boolean clipEnabled;
    /**
     * <em>Internal usage. Clipping support</em>
     */
    public Path path;
    public RectF bounds;
    public Paint paint;
    /**
     * Radii as x/y pairs per corner, clockwise from top-left, the order Path.addRoundRect expects.
     */
    public float[] cornerRadii = new float[8];
    /**
     * Pixel distance beyond the view edges used for the extra path points in updatePath.
     */
    public int pathOverscan = 10;
    /**
     * <em>Internal usage. Border color</em>
     */
    public int strokeColor;
    /**
     * <em>Internal usage. Border color</em>
     */
    public int defaultStrokeColor;
    /**
     * <em>Internal usage. Border color</em>
     */
    public ColorStateList strokeColorStateList;
    /**
     * <em>Internal usage. Border width</em>
     */
    public int strokeWidth;

    public boolean isCircle = false;

    /**
     * Stored for callers; nothing in this class invokes it.
     */
    public OnStateChangeListener listener;

    /**
     * Applies the stroke color matching the view's current state
     *
     * @param view
     */
    public void updateStrokeColor(final View view) {
        // Only views that implement StrokeColorTarget can receive the colour, and only a stateful
        // list changes it. When no state entry matches, defaultStrokeColor is used.
        if (view instanceof StrokeColorTarget) {
            ArrayList<Integer> states = new ArrayList<>();
            if (view instanceof Checkable) {
                states.add(android.R.attr.state_checkable);
                if (((Checkable) view).isChecked()) {
                    states.add(android.R.attr.state_checked);
                }
            }
            if (view.isEnabled()) {
                states.add(android.R.attr.state_enabled);
            }
            if (view.isFocused()) {
                states.add(android.R.attr.state_focused);
            }
            if (view.isPressed()) {
                states.add(android.R.attr.state_pressed);
            }
            if (view.isHovered()) {
                states.add(android.R.attr.state_hovered);
            }
            if (view.isSelected()) {
                states.add(android.R.attr.state_selected);
            }
            if (view.isActivated()) {
                states.add(android.R.attr.state_activated);
            }
            if (view.hasWindowFocus()) {
                states.add(android.R.attr.state_window_focused);
            }
            if (strokeColorStateList != null && strokeColorStateList.isStateful()) {
                int[] s = new int[states.size()];
                for (int i = 0; i < states.size(); i++) {
                    s[i] = states.get(i);
                }
                int newStrokeColor = strokeColorStateList.getColorForState(s, defaultStrokeColor);
                ((StrokeColorTarget) view).setStrokeColor(newStrokeColor);
            }
        }
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RCAttrs);
        // Attributes are read by index: 0 clip, 1 circle, 2 default radius, 3 to 6 individual
        // corners, 7 stroke colour, 8 stroke width. Any corner not set falls back to the default
        // radius.
        int defaultRadius = a.getDimensionPixelSize(2, 0);

        isCircle = a.getBoolean(1, false);

        strokeColorStateList = a.getColorStateList(7);
        // Without a stroke colour list, both colours default to white.
        if (strokeColorStateList != null) {
            strokeColor = strokeColorStateList.getDefaultColor();
            defaultStrokeColor = strokeColorStateList.getDefaultColor();
        } else {
            strokeColor = Color.WHITE;
            defaultStrokeColor = Color.WHITE;
        }
        strokeWidth = a.getDimensionPixelSize(8, 0);
        clipEnabled = a.getBoolean(0, false);
        int topLeftRadius = a.getDimensionPixelSize(5, defaultRadius);
        int topRightRadius = a.getDimensionPixelSize(6, defaultRadius);
        int bottomRightRadius = a.getDimensionPixelSize(4, defaultRadius);
        int bottomLeftRadius = a.getDimensionPixelSize(3, defaultRadius);

        a.recycle();

        cornerRadii[0] = cornerRadii[1] = topLeftRadius;
        cornerRadii[2] = cornerRadii[3] = topRightRadius;
        cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;

        bounds = new RectF();
        path = new Path();
        clipRegion = new Region();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    /**
     * The stroke is drawn at twice strokeWidth, centred on the path edge. DST_OUT first clears the
     * existing pixels in that band, so a translucent stroke colour is not mixed with the content
     * beneath. SRC_OVER then paints the band. The final DST_IN fill keeps only pixels inside the
     * path, which trims the outer half. With strokeWidth 4, an 8 px band leaves a 4 px border
     * inside the shape. With strokeWidth 0, only the mask step runs.
     */
    public void drawStroke(Canvas canvas) {
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    public void onSizeChanged(View v, int w, int h) {
        bounds.set(0, 0, w, h);
        updatePath(v);
    }

    /**
     * Padding shrinks the shape rect.
     */
    public void updatePath(View v) {
        int w = (int) bounds.width();
        int h = (int) bounds.height();
        RectF newBound = new RectF();
        newBound.left = v.getPaddingLeft();
        newBound.top = v.getPaddingTop();
        newBound.right = w - v.getPaddingRight();
        newBound.bottom = h - v.getPaddingBottom();
        path.reset();

        // The circle uses half the smaller padded side but is centred on the whole view, using
        // integer halves; for 200 by 120 with no padding, that gives radius 60 at (100, 60).
        if (isCircle) {
            float radius;
            if (newBound.width() >= newBound.height()) {
                radius = newBound.height() / 2f;
            } else {
                radius = newBound.width() / 2f;
            }
            PointF center = new PointF(w / 2, h / 2);
            path.addCircle(center.x, center.y, radius, Path.Direction.CW);
        } else {
            path.addRoundRect(newBound, cornerRadii, Path.Direction.CW);
        }

        // Extra points placed outside the view's edges
        path.moveTo(-pathOverscan, -pathOverscan);
        path.moveTo(w + pathOverscan, h + pathOverscan);

        // setPath limits clipRegion to the padded rect, so the region covers only the shape inside
        // the padding.
        Region clip = new Region((int) newBound.left, (int) newBound.top, (int) newBound.right,
                (int) newBound.bottom);

        clipRegion.setPath(path, clip);
    }

    /**
     * Callback that receives a view and a dirty flag.
     */
    public interface OnStateChangeListener {
        void onStateChanged(View v, boolean dirty);
    }
}
