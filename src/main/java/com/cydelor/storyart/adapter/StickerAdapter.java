/*
 * Lists one sticker group stored under the stick asset folder, where cell i shows the sticker
 * numbered i + 1, for stickerCount cells. getStickerPath builds each name from the group prefix
 * and adds a _vip suffix to every number that is not free. That suffix drives both the badge shown
 * to non-VIP users and the click handling. A click by a non-VIP user on a suffixed sticker posts a
 * VIP prompt event. Otherwise the sticker bitmap is loaded, trying .webp before .png, and passed
 * to the listener with its asset path.
 */
package com.cydelor.storyart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydelor.storyart.R;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.event.VipPromptEvent;
import com.cydelor.storyart.m.AssetImages;
import com.cydelor.storyart.util.BitmapUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private Context context;
    /**
     * File name prefix of the group; it also selects which sticker numbers are free.
     */
    private String stickerPrefix;
    private int stickerCount;

    private StickerListener listener;

    public StickerAdapter(Context context, String prefix, int count) {
        this.context = context;
        stickerPrefix = prefix;
        stickerCount = count;
    }

    /**
     * Tries the .webp asset first and falls back to .png; returns null when neither loads.
     */
    private Drawable loadDrawable(String path) {
        Drawable drawable = AssetImages.loadAssetDrawable(context, path + ".webp");
        if (drawable == null) {
            drawable = AssetImages.loadAssetDrawable(context, path + ".png");
        }
        return drawable;
    }

    // Only a few stickers per group are free; all others get the "_vip" suffix.
    private String getStickerPath(int index) {
        // Numbers start at 1. With prefix Tape_, index 5 gives stick/Tape_5 and index 2 gives
        // stick/Tape_2_vip. A prefix not listed below gets no suffix, so all of its stickers are
        // free.
        String path = "stick" + File.separator + stickerPrefix + String.valueOf(index);
        switch (stickerPrefix) {
            case "Tape_":
                if (index != 1 && index != 5 && index != 13) {
                    path += "_vip";
                }
                break;
            case "Arrow_":
                if (index != 1 && index != 5 && index != 9) {
                    path += "_vip";
                }
                break;
            case "minHeart_":
                if (index != 1) {
                    path += "_vip";
                }
                break;
            case "Paint_":
                if (index != 1 && index != 5 && index != 6) {
                    path += "_vip";
                }
                break;
            case "Stamp_":
                if (index != 1 && index != 9 && index != 10) {
                    path += "_vip";
                }
                break;
            case "Star_":
                if (index != 2) {
                    path += "_vip";
                }
                break;
            default:
                break;
        }

        return path;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // Adapter positions start at 0, while sticker numbers start at 1.
        String path = getStickerPath(position + 1);
        Glide.with(context).load(loadDrawable(path)).into(holder.stickerImage);

        // The badge is shown only to non-VIP users and only on suffixed stickers.
        if (AppConfig.getInstance().isVip()) {
            holder.vipIcon.setVisibility(View.GONE);
        } else {
            if (path.contains("_vip")) {
                holder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.vipIcon.setVisibility(View.GONE);
            }
        }

        holder.stickerImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logs only the file name; for example, stick/Tape_2_vip gives Tape_2_vip.
                        String name = path.substring(path.lastIndexOf(File.separator) + 1);
                        EventTracker.logEvent(context, "edit_addSticker_item_click", "item_name", name);
                        String assetPath = path + ".webp";
                        // VIP status is checked again at click time, so a change since binding is
                        // taken into account.
                        if (path.contains("_vip") && !AppConfig.getInstance().isVip()) {
                            VipPromptEvent event = new VipPromptEvent("6");
                            EventBus.getDefault().post(event);
                            return;
                        }

                        // If both formats fail to load, the listener still gets a null bitmap
                        // together with the .png path.
                        Bitmap bitmap = BitmapUtils.loadAssetBitmap(context, assetPath);
                        if (bitmap == null) {
                            assetPath = path + ".png";
                            bitmap = BitmapUtils.loadAssetBitmap(context, assetPath);
                        }
                        if (listener != null) {
                            listener.addBitmapWidget(bitmap, assetPath);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return stickerCount;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.free_puzzle_stick_item_view, viewGroup, false);
        StickerViewHolder holder = new StickerViewHolder(itemView);

        return holder;
    }

    /**
     * Holds the sticker image and its VIP badge from free_puzzle_stick_item_view.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        ImageView vipIcon;

        public StickerViewHolder(View itemView) {
            super(itemView);

            stickerImage = (ImageView) itemView.findViewById(R.id.stick_image);
            vipIcon = (ImageView) itemView.findViewById(R.id.sticker_iv_vip_icon);
        }
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public interface StickerListener {
        void addBitmapWidget(Bitmap bitmap, String path);
    }
}
