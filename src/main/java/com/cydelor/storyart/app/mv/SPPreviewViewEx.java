package com.cydelor.storyart.app.mv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The preview item of the template detail list; it previews the same way as SPPreviewView.
 */
public class SPPreviewViewEx extends SPPreviewView {
    /**
     * Both constructors only pass through; nothing is added to SPPreviewView.
     */
    public SPPreviewViewEx(Context context) {
        super(context);
    }

    public SPPreviewViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
