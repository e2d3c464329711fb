/*
 * A FrameLayout subclass with no added behavior. Its constructors only forward to FrameLayout so
 * it can be built in code or inflated from XML, with or without a default style.
 */
package com.cydelor.storyart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StPreviewFrameLayout extends FrameLayout {

  public StPreviewFrameLayout(Context context) {
    super(context);
  }

  public StPreviewFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StPreviewFrameLayout(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
