/*
 * Wraps a single SlideView that fills this FrameLayout, and passes controller access and listener
 * registration through to it; the preview buffer scale is stored here and read back, nothing more.
 */
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydelor.slideplayersdk.callback.SlideViewCallback;
import com.cydelor.slideplayersdk.playback.BasePlayback;

@Deprecated
public class SlideViewGroup extends FrameLayout {

    /**
     * Created in the three-argument constructor, which the other two constructors call, so it is
     * set once construction finishes.
     */
    private SlideView slideView;
    /**
     * Defaults to 1, and only setPreviewBufferScale changes it.
     */
    private float previewBufferScale = 1.f;

    public SlideViewGroup(Context context) {
        this(context, null);
    }

    public SlideViewGroup(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public SlideViewGroup(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        createSlideView();
    }

    private void createSlideView() {
        // The child is created with getContext(), sized to MATCH_PARENT and added as the only child.
        slideView = new SlideView(getContext());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        slideView.setLayoutParams(params);
        addView(slideView);
    }

    /**
     * Goes through SlideView.getController, which recreates the controller if the child was
     * detached.
     */
    public BasePlayback getController() {
        return slideView.getController();
    }

    public float getPreviewBufferScale() {
        return previewBufferScale;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public void setOnPreviewListener(SlideViewCallback listener) {
        slideView.setOnPreviewListener(listener);
    }

    public void setPreviewBufferScale(float scale) {
        this.previewBufferScale = scale;
    }
}
