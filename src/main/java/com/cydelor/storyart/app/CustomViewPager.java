package com.cydelor.storyart.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off (setScanScroll(false)), e.g. while My Stories is in
 * delete mode. Pages can still be changed from code.
 */
public class CustomViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, the pager never intercepts touches, so its children still receive them
        // and drags never start.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also hands unconsumed events back to the parent.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
