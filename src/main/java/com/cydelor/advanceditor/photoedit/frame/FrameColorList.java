/*
 * Builds a row of solid-color frame buttons, one per color frame returned by FrameDataSource, each
 * centered in an equal-width weighted container. Each icon gets its index as its view id and
 * shares one click listener. No selection state is kept in this class.
 */
package com.cydelor.advanceditor.photoedit.frame;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrovo.render.engine.data.Frame;
import com.cydelor.advanceditor.photoedit.R.drawable;

import java.util.List;

import editor.frame.data.local.source.FrameDataSource;

public class FrameColorList extends BaseFrameEditorList {

    List<Frame> frames;
    /**
     * Indexed by frame position, with seven entries, so the color frame list may hold at most
     * seven frames.
     */
    private int[] colorIcons = {drawable.adedit_frame_back_white,
            drawable.adedit_frame_back_black, drawable.adedit_frame_back_blue, drawable.adedit_frame_back_green,
            drawable.adedit_frame_back_grey, drawable.adedit_frame_back_red, drawable.adedit_frame_back_yellow};

    private View.OnClickListener itemClickListener = new ColorItemClickListener(this);

    public FrameColorList(Context context) {
        super(context);
        initItems();
    }

    private void initItems() {
        // The data source receives the application context, while the views are built with the
        // view's own context.
        frames = FrameDataSource.getColorFrames(getContext().getApplicationContext());
        for (int i = 0; i < frames.size(); ++i) {
            RelativeLayout container = new RelativeLayout(getContext());
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            itemParams.weight = 1;
            container.setLayoutParams(itemParams);
            ImageView icon = new ImageView(getContext());
            // The id matches the frame's index in the list.
            icon.setId(i);
            icon.setImageResource(colorIcons[i]);
            icon.setOnClickListener(itemClickListener);
            // Ripple drawables exist only from API 21, so older devices keep the icon without a
            // background.
            if (Build.VERSION.SDK_INT >= 21) {
                icon.setBackgroundResource(drawable.adedit_ripple_round_bg);
            }
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(icon, iconParams);

            addView(container);
        }
    }


}
