/*
 * Lists six fixed save and share targets, each shown as an icon with a label. A tap hands the
 * cell's ShareItem to the listener. The two Instagram entries get an aspect-ratio suffix on their
 * label when plain labels are turned off.
 */
package com.cydelor.storyart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.storyart.R;

/**
 * Save Share adapter
 */

public class SaveShareAdapter extends RecyclerView.Adapter {

    /**
     * itemId holds a view id resource, giving the listener a stable constant to switch on.
     */
    public static class ShareItem {
        int iconRes;
        int textRes;
        public int itemId;

        public ShareItem(int icon, int text, int id) {
            iconRes = icon;
            textRes = text;
            itemId = id;
        }
    }

    /**
     * Array order is display order; onBindViewHolder indexes it directly by adapter position.
     */
    private static ShareItem[] SHARE_ITEMS = {
            new ShareItem(R.drawable.save_album, R.string.download_to_album, R.id.id_save_to_album),
            new ShareItem(R.drawable.share_instagram_story, R.string.share_to_instagram_story, R.id.id_share_to_instagram_story),
            new ShareItem(R.drawable.share_instagram, R.string.share_to_instagram, R.id.id_share_to_instagram),
            new ShareItem(R.drawable.share_whatsapp, R.string.share_to_whatsapp, R.id.id_share_to_whatsapp),
            new ShareItem(R.drawable.share_facebook, R.string.share_to_facebook, R.id.id_share_to_facebook),
            new ShareItem(R.drawable.share_more, R.string.share_more, R.id.id_share_more)
    };

    private LayoutInflater inflater = null;
    private Context context;

    /**
     * Rebinds every cell so the labels switch at once.
     */
    public void setPlainLabels(boolean plainLabels) {
        showPlainLabels = plainLabels;
        notifyDataSetChanged();
    }

    /**
     * Starts true, so labels show without suffixes until setPlainLabels(false) is called.
     */
    private boolean showPlainLabels = true;

    class ShareViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_save_share_item);
            label = (TextView) itemView.findViewById(R.id.tv_save_share_item);
        }
    }

    private OnShareItemClickListener listener;

    public interface OnShareItemClickListener {
        void onItemClick(ShareItem item);
    }

    public SaveShareAdapter(Context context, OnShareItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return SHARE_ITEMS.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareViewHolder viewHolder = (ShareViewHolder) holder;
        final ShareItem item = SHARE_ITEMS[position];
        viewHolder.icon.setImageResource(item.iconRes);
        // The story entry gets "(16:9)" and the feed entry gets "(1:1)". Both are appended to the
        // resolved string with no space in between.
        if (!showPlainLabels && ( item.itemId == R.id.id_share_to_instagram_story || item.itemId == R.id.id_share_to_instagram ) ) {
            StringBuilder buf = new StringBuilder();
            buf.append(context.getResources().getString(item.textRes));
            buf.append(item.itemId == R.id.id_share_to_instagram_story ? "(16:9)" : "(1:1)");
            viewHolder.label.setText(buf.toString());
        } else {
            viewHolder.label.setText(item.textRes);
        }

        // A new listener is made on each bind and captures this bind's item, so a recycled view
        // reports the item it now shows. A null listener makes taps do nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        };
        viewHolder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's layout_ attributes are not applied and the
        // layout manager supplies default layout params.
        View view = inflater.inflate(R.layout.save_share_item_layout, null);

        ShareViewHolder viewHolder = new ShareViewHolder(view);
        return viewHolder;
    }
}
