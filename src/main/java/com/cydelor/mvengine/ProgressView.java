package com.cydelor.mvengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A thin bar showing how far the MV preview has played (0..1). */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF633B);
    }

    public void setProgress(float progress) {
        // Clamped so the bar never runs past either edge; 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Always fills from the left; at 0.25 on a 400 px wide view it covers 100 px.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
