package com.cydelor.storyart.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cydelor.storyart.app.widget.rounded.RoundedShapeHelper;
import com.cydelor.storyart.app.widget.rounded.StrokeColorTarget;

/**
 * An image view clipped to rounded corners or a circle, with an optional stroke, as the
 * RCAttrs attributes set them; the shape work is RoundedShapeHelper's.
 */
public class RoundedImageView extends AppCompatImageView implements StrokeColorTarget {
    /**
     * The helper holds the shape and stroke state. It must be initialised from attrs before the
     * first layout or draw.
     */
    private final RoundedShapeHelper helper = new RoundedShapeHelper();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper.init(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The helper lays out its shape for the new size, so it must see every size change.
        helper.onSizeChanged(this, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // The image and stroke are drawn into an offscreen layer the size of the view, which
        // restoreToCount merges back.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.draw(canvas);
        helper.drawStroke(canvas);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Keeps the stroke colour in step with state changes such as pressed or selected.
        helper.updateStrokeColor(this);
    }

    @Override
    public void setStrokeColor(int color) {
        helper.strokeColor = color;
        invalidate();
    }
}
