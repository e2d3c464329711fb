package com.cydelor.storyart.app.mv;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;


import java.util.List;

/**
 * The MV editor's row of replaceable photos. A tap selects a photo and tells the listener; the
 * selected one is marked.
 */
public class MvSelectPhotoAdjustView extends LinearLayout {
    /**
     * -1 means nothing is selected; while it is, every photo shows at full alpha.
     */
    private int selectedIndex = -1;
    private OnPhotoSelectListener listener;

    public interface OnPhotoSelectListener {
        void onPhotoSelected(int index);
    }

    public MvSelectPhotoAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    public void setPhotos(List<String> paths) {
        removeAllViews();
        // Each thumbnail is a 56 dp square in pixels, for example 168 px at density 3.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < paths.size(); i++) {
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, so a sixteenth of the pixels. An
            // unreadable file decodes to null and leaves the tile empty.
            options.inSampleSize = 4;
            image.setImageBitmap(BitmapFactory.decodeFile(paths.get(i), options));
            LayoutParams params = new LayoutParams(size, size);
            // An eighth of the size on each side, which is 7 dp.
            params.setMargins(size / 8, 0, size / 8, 0);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tile is marked as selected before the listener is told.
                    select(index);
                    if (listener != null) {
                        listener.onPhotoSelected(index);
                    }
                }
            });
            addView(image, params);
        }
        // The previous selection survives a new list if it still fits; otherwise it is cleared.
        select(selectedIndex < paths.size() ? selectedIndex : -1);
    }

    public void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
            getChildAt(i).setAlpha(index < 0 || i == index ? 1f : 0.6f);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
