package com.melnetor.gallery.imgbrowse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that tells its listener when a touch starts (true) and ends (false). */
public class TouchViewPager extends ViewPager {

    public interface IDisPatchListener {
        void dispatch(boolean disPatch);
    }

    private IDisPatchListener mDispatchListener;

    public TouchViewPager(Context context) {
        super(context);
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchListener(IDisPatchListener listener) {
        mDispatchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDispatchListener != null) {
            // Masked action, so extra pointers going down or up report nothing.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mDispatchListener.dispatch(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Cancel counts as an end, so a touch taken over by a parent still reports false.
                mDispatchListener.dispatch(false);
            }
        }
        // The listener only observes; the event always reaches the pager.
        return super.dispatchTouchEvent(ev);
    }
}
