package com.cydelor.storyart.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchEventActivityTest {
    /** It opens on its layout; it handles no touch itself, so a tap passes through and it stays. */
    @Test
    public void opensAndLetsTouchesPass() {
        TouchEventActivity activity = Robolectric.buildActivity(TouchEventActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The layout's root is a FrameLayout.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
        long now = SystemClock.uptimeMillis();
        // False means neither a view nor the activity consumed the event.
        assertFalse(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertFalse(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0)));
        assertFalse(activity.isFinishing());
    }
}
