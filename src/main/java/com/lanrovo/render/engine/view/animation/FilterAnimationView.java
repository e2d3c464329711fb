package com.lanrovo.render.engine.view.animation;

import android.content.Context;
import android.view.View;

/** The layer over the render surface where filter switch animations play; it draws nothing itself. */
public class FilterAnimationView extends View {
    /**
     * Only this constructor exists, so layout XML can't inflate this view.
     */
    public FilterAnimationView(Context context) {
        super(context);
    }
}
