/*
 * A RelativeLayout that pans its first child with a one-finger drag and zooms it with a two-finger
 * pinch. All touches go through a GestureDetector. Scroll callbacks with one pointer translate and
 * with two pointers scale, both by changing one accumulated Matrix. That Matrix is applied to the
 * child's bounds captured on the first layout, and the child is re-laid out to the result. Zoom
 * stays below MAX_SCALE, and single taps call the overridable onClick.
 */
package com.cydelor.storyart.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ViewControlLayout extends RelativeLayout {


  private static final float MAX_SCALE = 3.0f;
  private RectF mRectF;
  private Matrix mMatCanvas = new Matrix();

  private PointF mPointMid = new PointF();
  private float last_length = 0;
  private float mZoomValue = 1;

  public ViewControlLayout(Context context) {
    this(context, null);
  }

  public ViewControlLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Bounds are captured only once, so every later transform maps from the child's first laid-out
    // position.
    if (mRectF == null && getChildCount() > 0) {
      View child = getChildAt(0);
      mRectF = new RectF(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
    }
  }

  /**
   * The first pinch sample only sets the reference length and gives zoom 1. last_length is reset
   * when another pointer goes down, so each pinch starts from its own spacing.
   */
  private void computeScale(MotionEvent event) {
    float new_length = spacing(event);
    if(last_length == 0){
      last_length = new_length;
    }

    // Ratio of current to previous finger spacing; for example 220 / 200 gives 1.1.
    float zoom = new_length / last_length;
    last_length = new_length;

    //The maximum magnification is =MAX_SCALE
    if(mZoomValue * zoom >= MAX_SCALE){
      zoom = 1;
    }
    mZoomValue = mZoomValue * zoom;

    //Scales to the center coordinates.
    mMatCanvas.postScale(zoom, zoom, mRectF.centerX(), mRectF.centerY());

    //Change the layout size based on zoom.
    RectF rect = new RectF(mRectF);
    mMatCanvas.mapRect(rect);
    View child = getChildAt(0);
    // Float bounds are truncated to int pixels when the child is re-laid out.
    child.layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    invalidate();
  }

  private void computeTranslation(float dx, float dy) {
    //Push and move the canvas.
    mMatCanvas.postTranslate(dx, dy);

    //Changes to the layout frame based on the change in origin.
    RectF rect = new RectF(mRectF);
    mMatCanvas.mapRect(rect);
    getChildAt(0).layout((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);

    mPointMid.set((rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2);
    invalidate();
  }

  /* Gestures are observed and dispatched through a GestureDetector */
  GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
    @Override
    public boolean onDown(MotionEvent e) {
      return super.onDown(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
      try {
        // This is the pointer count, not a pointer id: one finger pans, two fingers zoom, more are
        // ignored.
        int pointId = e2.getPointerCount();
        switch (pointId) {
          case 1:
            // GestureDetector reports distance as previous minus current position, so negating it
            // moves the child with the finger.
            computeTranslation(-distanceX, -distanceY);
            break;

          case 2:
            computeScale(e2);
            break;

          default:
            break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      onClick();
      return super.onSingleTapUp(e);
    }
  };

  protected void onClick() {

  }

  /**
   * Declared after mGestureListener because field initializers run in order; placed earlier, the
   * detector would get a null listener.
   */
  private GestureDetector mGestureDetector = new GestureDetector(mGestureListener);

  /**
   * Calculates the distance between the first two pointers.
   */
  private float spacing(MotionEvent event) {
    try {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      return (float) Math.sqrt(Math.abs(x * x) + Math.abs(y * y));
    } catch (Exception e) {
      // With fewer than two pointers the index lookup throws, and the spacing is taken as 0.
      return 0.f;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Clearing the reference when another finger goes down makes computeScale's next sample start
    // a new pinch.
    if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
      last_length = 0;
    }
    mGestureDetector.onTouchEvent(ev);
    // Always consuming the event without calling super keeps touches from reaching the children
    // through dispatch.
    return true;
  }
}
