package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.gallery.widget.PhotoView;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * Photo and video tiles of one row or strip. A tap picks the photo (PhotoEvent) or opens the video
 * (BrowseEvent); in delete mode it selects the tile instead. A long tap starts delete mode where
 * the controller allows it, and the browse icon opens the photo full screen.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity mActivity;
    private final IStyleController mStyleController;
    /**
     * updateImg changes this, but only holders created afterwards get the new width.
     */
    private int mItemWidth;
    private List<PhotoInfo> mData;

    public PhotoAdapter(Activity activity, IStyleController styleController, int itemWidth, List<PhotoInfo> data) {
        mActivity = activity;
        mStyleController = styleController;
        mItemWidth = itemWidth;
        mData = data;
    }

    public void updateImg(List<PhotoInfo> data, int itemWidth) {
        mData = data;
        mItemWidth = itemWidth;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPhotoHolder(mActivity, parent, mItemWidth);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // There is one view type, so every holder here is a PhotoViewHolder.
        bindPhoto((PhotoViewHolder) holder, mData.get(position), mStyleController, mActivity);
    }

    @Override
    public int getItemCount() {
        // Null data shows an empty list rather than failing.
        return mData == null ? 0 : mData.size();
    }

    public static PhotoViewHolder createPhotoHolder(Activity activity, ViewGroup parent, int width) {
        View view = LayoutInflater.from(activity).inflate(R.layout.gallery_photo_item, parent, false);
        return new PhotoViewHolder(view, width, activity);
    }

    public static void bindPhoto(final PhotoViewHolder holder, final PhotoInfo info, final IStyleController controller, Activity activity) {
        final boolean isVideo = info.isVideo();
        final PhotoView photoView = holder.photoView;
        photoView.setPath(info._data);
        // Mode and selection are set on every bind because holders are reused.
        photoView.setType(controller.getStyle() == Style.DEL ? PhotoView.TYPE_DEL : PhotoView.TYPE_NORMAL);
        photoView.setSelect(controller.containsInEditList(info));
        // The cover drawable must be a BitmapDrawable or this cast fails.
        Bitmap placeholder = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.gallery_image_loding_cover)).getBitmap();
        GalleryUtil.getInstance(activity.getApplicationContext()).loadBitmap(info._data, photoView, placeholder);

        holder.mVideoLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            // Duration is in ms; 125000 ms gives 125 s, shown as 2:05.
            long seconds = ((VideoInfo) info).getDuration() / 1000;
            holder.mTvDuration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }
        // Videos never show the browse icon; their tile tap opens them instead.
        boolean browse = !isVideo && controller.enableBrowse() && controller.isNormalMode();
        holder.ivBrowse.setVisibility(browse ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind, so a reused holder acts on its current item.
        holder.ivBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BrowseEvent(info));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at tap time, not bind time, so a switch applies without a
                // rebind.
                if (controller.getStyle() == Style.DEL) {
                    if (controller.containsInEditList(info)) {
                        controller.removeFromEditList(info);
                    } else {
                        controller.addIntoEditList(info);
                    }
                    // Reads the list back rather than assuming the toggle took effect.
                    photoView.setSelect(controller.containsInEditList(info));
                } else if (isVideo) {
                    EventBus.getDefault().post(new BrowseEvent(info));
                } else {
                    EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled, so the ordinary tap handler
                // still runs on release.
                if (!controller.enableLongClick() || !controller.isNormalMode() || !controller.changeMode()) {
                    return false;
                }
                // The pressed tile becomes the first selection of delete mode.
                controller.addIntoEditList(info);
                return true;
            }
        });
    }
}
