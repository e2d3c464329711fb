package com.melnetor.gallery.util;

import android.view.View;

/** Reports a view's size once it has been laid out. */
public class ViewUtils {

    public interface Call {
        void success(int width, int height);
    }

    /**
     * A view that already has a size is reported at once, on the caller's thread. Otherwise the
     * size is read in a task posted to the view, after the pending layout pass.
     */
    public static void getViewSize(final View view, final Call call) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            call.success(view.getWidth(), view.getHeight());
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // The size is not checked again here, so a view still unlaid-out at this point
                // reports zero.
                call.success(view.getWidth(), view.getHeight());
            }
        });
    }
}
