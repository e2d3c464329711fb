/*
 * Resolves data-binding classes for six layouts and hands every other layout to three dependency
 * mappers. layoutIds turns a layout resource id into a local id from 1 to 6, which picks both a
 * name in ROOT_TAG_NAMES and a case in getDataBinder. A binding is built only when the root view's
 * tag is exactly "layout/<name>_0"; a missing tag throws RuntimeException, a different tag throws
 * IllegalArgumentException, and a layout outside the table returns null. getLayoutId goes the
 * other way, from such a tag to the layout id.
 */
package com.cydelor.storyart.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.airbnb.lottie.R;
import com.example.watermark.WatermarkDataBinderMapper;
import com.cydelor.storyart.StoryArtDataBinderMapper;
import com.cydelor.storyart.app.databinding.CollectionBindingImpl;
import com.cydelor.storyart.app.databinding.ItemPreviewBindingImpl;
import com.cydelor.storyart.app.databinding.MusicPanelBindingImpl;
import com.cydelor.storyart.app.databinding.MvEditorBindingImpl;
import com.cydelor.storyart.app.databinding.MvFilterBindingImpl;
import com.cydelor.storyart.app.databinding.RoundImageBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class StoryDataBinderMapper extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a missing key, so the local ids start at 1 and
     * getDataBinder treats 0 as a layout this mapper does not own.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(6);
    /**
     * Local ids run 1 to 6 in the same order as ROOT_TAG_NAMES, which is indexed by id minus 1.
     */
    private static final int LAYOUT_ACTIVITYCOLLECTION = 1;
    private static final int LAYOUT_ACTIVITYMVEDITOR = 2;
    private static final int LAYOUT_ACTIVITYMVFILTER = 3;
    private static final int LAYOUT_ITEMCLT = 4;
    private static final int LAYOUT_LAYOUTMUSICPANEL = 5;
    private static final int LAYOUT_MVFILTERPHOTOITEMVIEW = 6;
    /** Layout names by LAYOUT_ constant, from 1. */
    private static final String[] ROOT_TAG_NAMES = {"activity_collection", "activity_mv_editor",
            "activity_mv_filter", "item_clt", "layout_music_panel", "mv_filter_photo_item_view"};

    static {
        layoutIds.put(R.layout.activity_collection, LAYOUT_ACTIVITYCOLLECTION);
        layoutIds.put(R.layout.activity_mv_editor, LAYOUT_ACTIVITYMVEDITOR);
        layoutIds.put(R.layout.activity_mv_filter, LAYOUT_ACTIVITYMVFILTER);
        layoutIds.put(R.layout.item_clt, LAYOUT_ITEMCLT);
        layoutIds.put(R.layout.layout_music_panel, LAYOUT_LAYOUTMUSICPANEL);
        layoutIds.put(R.layout.mv_filter_photo_item_view, LAYOUT_MVFILTERPHOTOITEMVIEW);
    }

    /** The root tag of each layout's "_0" variant. */
    @Override
    public int getLayoutId(String tag) {
        // Scans the table linearly; for tag "layout/item_clt_0" the entry with value 4 matches
        // ROOT_TAG_NAMES[3] and its layout id is returned. An unknown tag returns 0.
        for (int i = 0; i < layoutIds.size(); i++) {
            int layoutId = layoutIds.keyAt(i);
            if (("layout/" + ROOT_TAG_NAMES[layoutIds.valueAt(i) - 1] + "_0").equals(tag)) {
                return layoutId;
            }
        }
        return 0;
    }

    /** This module's bindings notify literal property ids and keep no names for them. */
    @Override
    public String convertBrIdToString(int brId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Mappers for layouts outside these six: the base adapters mapper,
        // WatermarkDataBinderMapper and StoryArtDataBinderMapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new DataBinderMapperImpl());
        result.add(new WatermarkDataBinderMapper());
        result.add(new StoryArtDataBinderMapper());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Layouts not in the table map to 0 and fall through to the null return.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // Every bound root must carry the layout tag; a view without one is an error, not a
            // miss.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the "_0" tag of its own layout and otherwise throws
            // IllegalArgumentException naming the layout and the tag.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYCOLLECTION: {
                    if ("layout/activity_collection_0".equals(tag)) {
                        return new CollectionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_collection is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYMVEDITOR: {
                    if ("layout/activity_mv_editor_0".equals(tag)) {
                        return new MvEditorBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_mv_editor is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYMVFILTER: {
                    if ("layout/activity_mv_filter_0".equals(tag)) {
                        return new MvFilterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_mv_filter is invalid. Received: " + tag);
                }
                case LAYOUT_ITEMCLT: {
                    if ("layout/item_clt_0".equals(tag)) {
                        return new ItemPreviewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_clt is invalid. Received: " + tag);
                }
                case LAYOUT_LAYOUTMUSICPANEL: {
                    if ("layout/layout_music_panel_0".equals(tag)) {
                        // The music panel binding takes an array of root views, so the single view
                        // is wrapped in one.
                        return new MusicPanelBindingImpl(bindingComponent, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_music_panel is invalid. Received: " + tag);
                }
                case LAYOUT_MVFILTERPHOTOITEMVIEW: {
                    if ("layout/mv_filter_photo_item_view_0".equals(tag)) {
                        return new RoundImageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for mv_filter_photo_item_view is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any tag is read.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first root view's tag is checked.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                // Only the music panel layout is handled here; the other five layouts leave the
                // switch and return null.
                case LAYOUT_LAYOUTMUSICPANEL: {
                    if ("layout/layout_music_panel_0".equals(tag)) {
                        return new MusicPanelBindingImpl(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_music_panel is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }
}
