/*
 * Shows a row of sticker group icons from drawable resources and marks one as current by drawing
 * it at full opacity, with the others dimmed to 0.3. A click on another icon makes it current,
 * rebinds every row and then reports the new index to the listener. setSelectedPosition changes
 * the current group without reporting it.
 */
package com.cydelor.storyart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydelor.storyart.R;

public class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupAdapter.GroupViewHolder> {

    private Context context;
    private int[] groupIcons;
    /**
     * The group at index 1 starts out current, not index 0.
     */
    private int selectedPosition = 1;

    private GroupSelectListener listener;

    public StickerGroupAdapter(Context context, int[] icons) {
        this.context = context;
        this.groupIcons = icons;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // Glide loads each array entry as a resource id.
        Glide.with(context).load(groupIcons[position]).into(holder.groupImage);

        if (selectedPosition == position) {
            holder.groupImage.setAlpha(1.0f);
        } else {
            holder.groupImage.setAlpha(0.3f);
        }

        holder.groupImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click on the current group is ignored, so the listener hears only
                        // changes.
                        if (selectedPosition == position) {
                            return;
                        }

                        selectedPosition = position;
                        // A full refresh is used because the previously selected position is not
                        // kept.
                        notifyDataSetChanged();

                        if (listener != null) {
                            listener.onGroupSelected(position);
                        }
                    }
                });
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.free_puzzle_stick_group_name_view, viewGroup, false);
        GroupViewHolder holder = new GroupViewHolder(itemView);

        return holder;
    }

    @Override
    public int getItemCount() {
        // A null icon array gives an empty list.
        return groupIcons == null ? 0 : groupIcons.length;
    }

    /**
     * Does not call the listener and accepts any value; an index outside the array leaves every
     * icon dimmed.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView groupImage;

        public GroupViewHolder(View itemView) {
            super(itemView);

            groupImage = (ImageView) itemView.findViewById(R.id.stick_group_name_image);
        }
    }

    public interface GroupSelectListener {
        void onGroupSelected(int position);
    }

    public void setGroupSelectListener(GroupSelectListener listener) {
        this.listener = listener;
    }
}
