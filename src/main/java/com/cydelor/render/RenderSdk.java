package com.cydelor.render;

import android.content.Context;

/**
 * Started once by the application: hands the application context to the render resources.
 */
public class RenderSdk {

    public static void init(Context context) {
        // Must run before anything reads ResProvider's context.
        ResProvider.setContext(context);
    }
}
