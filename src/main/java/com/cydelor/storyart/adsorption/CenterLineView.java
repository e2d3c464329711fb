/*
 * View that draws a thin gray line through its own horizontal center, vertical center or both,
 * depending on two flags.
 */
package com.cydelor.storyart.adsorption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CenterLineView extends View {

	private Paint linePaint = new Paint();

	private boolean horizontalLineEnabled;
	private boolean verticalLineEnabled;

	public CenterLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	public CenterLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CenterLineView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		linePaint.setStrokeWidth(1);
		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Lines follow this view's own size, so they match the parent's center lines only when
		// this view spans the parent.
		if(horizontalLineEnabled) {
			canvas.drawLine(0, getHeight()/2, getWidth(), getHeight()/2, linePaint);
		}
		if(verticalLineEnabled) {
			canvas.drawLine(getWidth()/2, 0, getWidth()/2, getHeight(), linePaint);
		}
	}

	/**
	 * The setters only store the flag; the caller must invalidate to redraw, as Adsorption does
	 * after each change.
	 */
	public void setHorizontalLineEnable(boolean enable) {
		horizontalLineEnabled = enable;
	}

	public void setVerticalLineEnable(boolean enable) {
		verticalLineEnabled = enable;
	}
}
