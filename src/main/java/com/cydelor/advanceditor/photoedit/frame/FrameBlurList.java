/*
 * Builds a row of blur-style frame buttons, one per blur frame from FrameDataSource, each centered
 * in an equal-width container. The icon ids equal the list indexes. resetIcons uses those ids to
 * restore the normal images, and setCurrentFrame swaps the chosen one to its pressed image.
 */
package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrovo.render.engine.data.Frame;
import com.cydelor.advanceditor.photoedit.R.drawable;

import java.util.ArrayList;
import java.util.List;

import editor.frame.data.local.source.FrameDataSource;

public class FrameBlurList extends BaseFrameEditorList {
    List<Frame> frames;
    List<ImageView> itemViews;
    /**
     * normalIcons and pressedIcons are matched by index and hold five entries each, so the data
     * source may return at most five blur frames.
     */
    private int[] normalIcons = {drawable.adedit_frame_mohu_selector,
            drawable.adedit_frame_wave_selector, drawable.adedit_frame_fangge_selector, drawable.adedit_frame_dot_selector, drawable.adedit_frame_maoboli_selector};
    int[] pressedIcons = {drawable.adedit_frame_blur_pressed, drawable.adedit_wave_pressed, drawable.adedit_fangge_pressed, drawable.adedit_yuan_pressed, drawable.adedit_maoboli_pressed};

    private View.OnClickListener itemClickListener = new BlurItemClickListener(this);

    public FrameBlurList(Context context) {
        super(context);
        initItems();
    }

    private void initItems() {
        frames = FrameDataSource.getBlurFrames(getContext());

        itemViews = new ArrayList<>();
        for (int i = 0; i < frames.size(); ++i) {
            RelativeLayout container = new RelativeLayout(getContext());
            // Zero width with weight 1 gives each container an equal share of a horizontal
            // LinearLayout parent's width.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            itemParams.weight = 1;
            container.setLayoutParams(itemParams);
            ImageView icon = new ImageView(getContext());
            // The id is the item's index, which resetIcons reads back to pick the matching normal
            // icon.
            icon.setId(i);
            icon.setImageResource(normalIcons[i]);
            icon.setOnClickListener(itemClickListener);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(icon, iconParams);
            itemViews.add(icon);

            addView(container);
        }
    }

    public void setCurrentFrame(int index) {
        // Every icon is reset first, so only one item shows its pressed image at a time. The index
        // must be a valid item index.
        resetIcons();
        itemViews.get(index).setImageResource(pressedIcons[index]);
    }

    final void resetIcons() {
        for (ImageView view : itemViews) {
            view.setImageResource(normalIcons[view.getId()]);
        }
    }


}
