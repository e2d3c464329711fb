/*
 * A FrameLayout over the preview that turns touches into TouchControlListener callbacks: touch
 * down, single tap, and a horizontal fling that steps the filter by one. onTouchEvent tracks raw
 * coordinates to spot steep vertical drags. Every event it does not reject goes to a
 * GestureDetector that calls this view's OnGestureListener methods. Fling direction is reversed
 * for right-to-left languages.
 */
package com.cydelor.storyart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cydelor.mediabridgelib.util.CommonUtil;

/**
 * Touch control of the whole screen.
 */
public class TouchControlView extends FrameLayout implements GestureDetector.OnGestureListener {
    private static final int[] BEAUTY_LEVEL_IMAGES = {};
    private static final int BEAUTY_LEVEL_MIN = 0;
    private static final int BEAUTY_LEVEL_MAX = 4;
    /**
     * Integer half of the maximum: 4 / 2 gives 2.
     */
    private static final int BEAUTY_LEVEL_DEF = BEAUTY_LEVEL_MAX / 2;

    /**
     * Minimum horizontal fling velocity that changes the filter.
     */
    protected static final float FLING_THRESHOLD = 100f;

    protected GestureDetector mGestureDetector = null;
    private TouchControlListener mTouchControlListener = null;
    /**
     * Current beauty level.<br>
     * Default value is BEAUTY_LEVEL_DEF
     */
    private int mBeautyLevel = BEAUTY_LEVEL_DEF;
    private boolean mEnableBeautyAdjust = false;
    private boolean mEnableStrengthAdjust = false;
    /**
     * -1 in both coordinates means no touch is being tracked; ACTION_UP restores it.
     */
    float mTouchX = -1;
    float mTouchY = -1;
    float mInitTouchY = 0;

    /**
     * Set once a steep drag passes the distance threshold, and held until the finger lifts.
     */
    boolean startTouchEvent = false;

    public TouchControlView(Context context) {
        super(context);
        initControls();
    }

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    private void initControls() {
        mGestureDetector = new GestureDetector(getContext(), this);
    }

    public void enableBeautyAdjust(boolean isEnable) {
        mEnableBeautyAdjust = isEnable;
    }

    public void enableFilterStrengthAdjust(boolean isEnable) {
        mEnableStrengthAdjust = isEnable;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (mTouchControlListener != null) {
            mTouchControlListener.onTouchDown();
        }
        // Returning true from onDown lets the detector keep tracking, so later fling and tap
        // callbacks can happen.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // With no listener the fling is not consumed.
        if (null == mTouchControlListener) {
            return false;
        }
        // Only mostly horizontal flings faster than 100 px/s count. For example, velocityX 500 in
        // a left-to-right language sends -1. A fling at 80 sends nothing but is still consumed.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > FLING_THRESHOLD) {
                mTouchControlListener.onChangeFilter(CommonUtil.isRtlLanguage() ? 1 : -1);
            } else if (velocityX < -FLING_THRESHOLD) {
                mTouchControlListener.onChangeFilter(CommonUtil.isRtlLanguage() ? -1 : 1);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        //do nothing here,not need to handle long press event
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //do nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mTouchControlListener != null) {
            mTouchControlListener.onTouchCapture();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        new DisplayMetrics();

        float slope = 0;
        // Slope is measured against the stored point. A purely vertical move makes disX zero, so
        // float division gives an infinite slope, which counts as steep.
        if (mTouchX != -1 && mTouchY != -1) {
            float disX = mTouchX - event.getRawX();
            float disY = mTouchY - event.getRawY();
            slope = Math.abs(disY / disX);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitTouchY = event.getRawY();
                mTouchX = event.getRawX();
                mTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move is steep when it rises more than twice what it runs; for example 10 px
                // across and 30 px up gives slope 3.
                if (slope > 2 || startTouchEvent) {
                    // Before the drag starts, mTouchY is still the down position. A steep move
                    // less than 100 px from it returns false without reaching the gesture
                    // detector.
                    if (!startTouchEvent) {
                        float dis = mTouchY - event.getRawY();
                        if (Math.abs(dis) < FLING_THRESHOLD) {
                            return false;
                        }
                    }
                    // Once started, the stored point follows the finger, so the slope is then
                    // measured step by step.
                    startTouchEvent = true;
                    mTouchX = event.getRawX();
                    mTouchY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger clears tracking so the next touch starts fresh.
                mTouchX = -1;
                mTouchY = -1;
                startTouchEvent = false;
                break;
            default:
        }
        // All events except rejected early moves reach the detector, which drives the onDown,
        // onFling and onSingleTapUp callbacks.
        return mGestureDetector.onTouchEvent(event);
    }

    public void setTouchControlListener(TouchControlListener listener) {
        mTouchControlListener = listener;
    }

    /**
     * Interface listener of touch event.
     *
     */
    public interface TouchControlListener {
        /**
         * Called on a single tap on the screen.
         */
        void onTouchCapture();

        /**
         * Users touch down the screen on preview ui.
         */
        void onTouchDown();

        /**
         * direction is -1 or 1 depending on fling side and layout direction.
         */
        void onChangeFilter(int direction);
    }
}
