package com.melnetor.gallery.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryUtil;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/** The folder list: cover, name and item count of each bucket; a tap posts the bucket. */
public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.FolderHolder> {
    private final Context mContext;
    /**
     * Cover width and height in pixels, applied to every cover.
     */
    private final int mCoverSize;
    private List<GalleryUtil.BucketInfo> mData;

    public PhotoFolderAdapter(Context context, List<GalleryUtil.BucketInfo> data, int coverSize) {
        mContext = context;
        mData = data;
        mCoverSize = coverSize;
    }

    public void updateData(List<GalleryUtil.BucketInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(mContext).inflate(R.layout.gallery_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        final GalleryUtil.BucketInfo bucket = mData.get(position);
        holder.name.setText(bucket.bucket_display_name);
        // Prefers the item list's size; the stored count is used only when the list is null.
        holder.count.setText(String.valueOf(bucket.innerItem == null ? bucket.count : bucket.innerItem.size()));
        holder.cover.getLayoutParams().width = mCoverSize;
        holder.cover.getLayoutParams().height = mCoverSize;
        GalleryUtil.getInstance(mContext.getApplicationContext()).loadBitmap(bucket.thumb_data, holder.cover,
                BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gallery_image_loding_cover));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the BucketInfo itself, so subscribers take BucketInfo as the event type.
                EventBus.getDefault().post(bucket);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null data shows no folders.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Views come from gallery_folder_item; those three ids must exist there.
     */
    static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        FolderHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_folder_cover);
            name = itemView.findViewById(R.id.tv_folder_name);
            count = itemView.findViewById(R.id.tv_folder_count);
        }
    }
}
