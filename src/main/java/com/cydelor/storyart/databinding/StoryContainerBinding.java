/*
 * Abstract binding base for the story container layout, holding final references to a
 * SlidePlayerViewForStoryContainer and two RelativeLayouts, each assigned once from constructor
 * arguments; DynamicModelBinding fills them and passes its slot 0 view as layoutLeft.
 */
package com.cydelor.storyart.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.cydelor.storyart.dynamic.SlidePlayerViewForStoryContainer;

public abstract class StoryContainerBinding extends ViewDataBinding {
    public final SlidePlayerViewForStoryContainer slidePlayer;
    public final RelativeLayout layoutLeft;
    public final RelativeLayout layoutRight;

    protected StoryContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    SlidePlayerViewForStoryContainer slidePlayer, RelativeLayout layoutLeft, RelativeLayout layoutRight) {
        super(_bindingComponent, _root, _localFieldCount);
        this.slidePlayer = slidePlayer;
        this.layoutLeft = layoutLeft;
        this.layoutRight = layoutRight;
    }
}
