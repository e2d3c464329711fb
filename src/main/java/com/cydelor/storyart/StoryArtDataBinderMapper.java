/*
 * Maps this module's four layouts to their generated binding classes so data binding can inflate
 * them. A static table turns each layout resource id into a local number from one to four.
 * getDataBinder looks that number up, checks the root view's tag against the layout's "_0" tag,
 * and either builds the matching binding or throws. getLayoutId runs the same table backwards from
 * a tag, and collectDependencies returns the mappers of the two libraries whose bindings this
 * module also uses.
 */
package com.cydelor.storyart;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.watermark.WatermarkDataBinderMapper;
import com.cydelor.storyart.databinding.AnimTextLottieBinding;
import com.cydelor.storyart.databinding.DynamicModelBinding;
import com.cydelor.storyart.databinding.SlidePlayerLottieBinding;
import com.cydelor.storyart.databinding.StickerSelectLogoBinding;

import java.util.ArrayList;
import java.util.List;

public class StoryArtDataBinderMapper extends DataBinderMapper {
    /**
     * The key is the layout resource id and the value is the local number the switches below use;
     * the capacity of four matches the entries added in the static block.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(4);

    static {
        layoutIds.put(R.layout.activity_new_story_preview, 1);
        layoutIds.put(R.layout.layout_slideplayer_story_container, 2);
        layoutIds.put(R.layout.layout_slideplayer_story_preview, 3);
        layoutIds.put(R.layout.layout_sticker_add_logo, 4);
    }

    /** The root tag of each layout's "_0" variant. */
    @Override
    public int getLayoutId(String tag) {
        String[] names = {"activity_new_story_preview", "layout_slideplayer_story_container",
                "layout_slideplayer_story_preview", "layout_sticker_add_logo"};
        for (int i = 0; i < layoutIds.size(); i++) {
            // The local number minus one indexes names, so value 4 checks
            // "layout/layout_sticker_add_logo_0" and on a match returns the resource id stored as
            // its key.
            if (("layout/" + names[layoutIds.valueAt(i) - 1] + "_0").equals(tag)) {
                return layoutIds.keyAt(i);
            }
        }
        // Zero means the tag belongs to none of these layouts.
        return 0;
    }

    @Override
    public String convertBrIdToString(int brId) {
        // Only the logoView and _all binding ids have names here; every other id gives null.
        return brId == BR.logoView ? "logoView" : brId == BR._all ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new WatermarkDataBinderMapper());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray returns 0 for a missing key, so any layout outside the table falls
        // through to the final null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the exact tag of its layout's "_0" variant; any other tag on
            // a view of that layout throws rather than returning null.
            switch(localizedLayoutId) {
                case  1: {
                    if("layout/activity_new_story_preview_0".equals(tag)) {
                        return new DynamicModelBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_new_story_preview is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/layout_slideplayer_story_container_0".equals(tag)) {
                        return new SlidePlayerLottieBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_slideplayer_story_container is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/layout_slideplayer_story_preview_0".equals(tag)) {
                        return new AnimTextLottieBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_slideplayer_story_preview is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout/layout_sticker_add_logo_0".equals(tag)) {
                        return new StickerSelectLogoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_sticker_add_logo is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array yields null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only the first view's tag is checked, and only for being non-null; after that this
        // method returns null for every layout id.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
