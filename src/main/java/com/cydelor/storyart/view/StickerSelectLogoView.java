package com.cydelor.storyart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;


import com.bumptech.glide.Glide;
import com.cydelor.storyart.R;
import com.cydelor.storyart.common.view.RoundedImageView;
import com.cydelor.storyart.databinding.StickerSelectLogoBinding;

import java.util.List;

/**
 * The sticker pager's logo page: add a new logo from the gallery, or pick one of the last three
 * logos. With no saved logo it shows the single "add" entry, else the add entry and the pictures.
 */
public class StickerSelectLogoView extends RelativeLayout {

    public interface LogoBehaviorAction {
        void addLogoWidget();

        void selectLogoWidget(int which);
    }

    private final StickerSelectLogoBinding binding;
    private LogoBehaviorAction action;

    public StickerSelectLogoView(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_sticker_add_logo, this, false);
        binding = new StickerSelectLogoBinding(null, root);
        addView(root);
        // Gives the layout's click expressions this view to call. executePendingBindings applies
        // them now rather than on the next frame.
        binding.setLogoView(this);
        binding.executePendingBindings();
    }

    public void setBehaviorAction(LogoBehaviorAction action) {
        this.action = action;
    }

    public void notifyLogoData(List<String> paths) {
        // An empty list shows only the single add entry.
        binding.rootChooseStickerSingle.setVisibility(paths.isEmpty() ? VISIBLE : GONE);
        binding.rootChooseStickerMulti.setVisibility(paths.isEmpty() ? GONE : VISIBLE);
        RoundedImageView[] pictures = {binding.ivPictureOne, binding.ivPictureTwo, binding.ivPictureThree};
        View[] slots = {binding.layoutSelectPictureOne, binding.layoutSelectPictureTwo, binding.layoutSelectPictureThree};
        for (int i = 0; i < pictures.length; i++) {
            // Unused slots become INVISIBLE, not GONE, so filled slots keep their places. Paths
            // beyond the third are ignored.
            slots[i].setVisibility(i < paths.size() ? VISIBLE : INVISIBLE);
            if (i < paths.size()) {
                Glide.with(getContext()).load(paths.get(i)).into(pictures[i]);
            }
        }
    }

    public void addLogoWidgetClick() {
        // Without an action, taps are ignored.
        if (action != null) {
            action.addLogoWidget();
        }
    }

    /** n counts the pictures from 1. */
    public void selectLogoWidgetClick(int n) {
        if (action != null) {
            // Pictures 1..3 become indexes 0..2 into the list last passed to notifyLogoData.
            action.selectLogoWidget(n - 1);
        }
    }
}
