/*
 * RecyclerView adapter for the settings list. The constructor picks one of two fixed item arrays:
 * a non-empty versionName gives the list that ends with a version row, and an empty or null one
 * leaves that row out. Each SettingItem's viewType is a resource id that also serves as the
 * RecyclerView view type. onCreateViewHolder and onBindViewHolder switch on the same ids to build
 * and fill the subscribe banner, the two section headers, the version text or a plain
 * icon-and-title row. Row taps pass the SettingItem to the OnItemClickListener, except a tap on
 * the first row while the user is VIP.
 */
package com.cydelor.storyart.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.watermark.WatermarkManager;

import instagramstory.maker.unfold.R;

import java.util.HashMap;

public class SettingAdapter extends RecyclerView.Adapter {

    /**
     * Shared config, read for VIP state both when binding the subscribe row and when handling
     * clicks.
     */
    private AppConfig settings = AppConfig.getInstance();
    private Context context;
    private LayoutInflater inflater = null;

    /**
     * The array actually displayed, assigned once in the constructor. getItemCount,
     * getItemViewType and the click handler all index into it.
     */
    private SettingItem[] items = null;
    private OnItemClickListener listener;
    private String versionName;
    /**
     * Eleven rows. A -1 icon or title marks a row that does not use it; those rows (subscribe,
     * headers, version) have their own bind cases, so -1 never reaches setImageResource or
     * setText.
     */
    private SettingItem[] fullItems = {
        new SettingItem(-1, -1, R.id.id_setting_subscribe),
        new SettingItem(-1, R.string.str_setting_item_head_common, R.id.id_setting_head_common),
        new SettingItem(R.drawable.setting_give_stars_icon, R.string.setting_give_5_stars, R.id.id_setting_give_stars),
        new SettingItem(R.drawable.setting_follow_us_icon, R.string.setting_follow_us,
            R.id.id_setting_follow_us),
        new SettingItem(R.drawable.setting_follow_us_fb_icon, R.string.setting_follow_fb_us,
            R.id.id_setting_follow_fb_us),
        new SettingItem(R.drawable.setting_share, R.string.setting_share, R.id.id_setting_share),
        new SettingItem(R.drawable.setting_watermark, R.string.setting_watermark, R.id.id_setting_watermark),
        new SettingItem(-1, R.string.str_setting_item_head_others, R.id.id_setting_head_others),
        new SettingItem(R.drawable.setting_qa, R.string.setting_qa, R.id.id_setting_qa),
        new SettingItem(R.drawable.setting_feedback_icon, R.string.setting_feedback, R.id.id_setting_feedback),
        new SettingItem(-1, -1, R.id.id_setting_version)};

    /**
     * The same rows as fullItems minus the trailing version row, ten in all. Position 0 is the
     * subscribe row in both arrays.
     */
    private SettingItem[] basicItems = {
        new SettingItem(-1, -1, R.id.id_setting_subscribe),
        new SettingItem(-1, R.string.str_setting_item_head_common, R.id.id_setting_head_common),
        new SettingItem(R.drawable.setting_give_stars_icon, R.string.setting_give_5_stars, R.id.id_setting_give_stars),
        new SettingItem(R.drawable.setting_follow_us_icon, R.string.setting_follow_us,
            R.id.id_setting_follow_us),
        new SettingItem(R.drawable.setting_follow_us_fb_icon, R.string.setting_follow_fb_us,
            R.id.id_setting_follow_fb_us),
        new SettingItem(R.drawable.setting_share, R.string.setting_share, R.id.id_setting_share),
        new SettingItem(R.drawable.setting_watermark, R.string.setting_watermark, R.id.id_setting_watermark),
        new SettingItem(-1, R.string.str_setting_item_head_others, R.id.id_setting_head_others),
        new SettingItem(R.drawable.setting_qa, R.string.setting_qa, R.id.id_setting_qa),
        new SettingItem(R.drawable.setting_feedback_icon, R.string.setting_feedback, R.id.id_setting_feedback)};

    static {
        new HashMap<>();
    }

    /**
     * rvSetting is used only to attach the item decoration. TextUtils.isEmpty is true for both
     * null and "", and either one selects basicItems.
     */
    public SettingAdapter(Context context, OnItemClickListener listener, RecyclerView rvSetting, String versionName) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.versionName = versionName;
        if (android.text.TextUtils.isEmpty(versionName)) {
            items = basicItems;
        } else {
            items = fullItems;
        }
        // Only the row at layout position 0, the subscribe banner, gets its top, left and right
        // offsets zeroed here. The offsets of every other position are not touched.
        rvSetting.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition == 0) {
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = 0;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's viewType id, so each kind of row gets its own holder type and
        // recycled holders never cross kinds.
        return items[position].viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        switch (type) {
            case R.id.id_setting_subscribe:
                SubscribeViewHolder subscribeHolder = (SubscribeViewHolder) holder;
                // Both branches set visibility explicitly because a recycled holder may carry the
                // previous state.
                if (settings.isVip()) {
                    subscribeHolder.description.setVisibility(View.GONE);
                    subscribeHolder.freeTrialIcon.setVisibility(View.GONE);
                } else {
                    subscribeHolder.description.setVisibility(View.VISIBLE);
                    subscribeHolder.freeTrialIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_setting_head_common:
                HeadViewHolder headHolderCommon = (HeadViewHolder) holder;
                // The common header hides its divider line and the others header shows it,
                // overriding what onCreateViewHolder set.
                headHolderCommon.line.setVisibility(View.GONE);
                headHolderCommon.title.setText(R.string.str_setting_item_head_common);
                break;
            case R.id.id_setting_head_others:
                HeadViewHolder headHolderOthers = (HeadViewHolder) holder;
                headHolderOthers.line.setVisibility(View.VISIBLE);
                headHolderOthers.title.setText(R.string.str_setting_item_head_others);
                break;
            case R.id.id_setting_version:
                // The version row's itemView is the TextView itself, built in onCreateViewHolder.
                TextView versionText = (TextView) holder.itemView;
                versionText.setText(versionName);
                break;
            default:
                // Default covers every icon-and-title row, the watermark row included.
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.icon.setImageResource(items[position].iconRes);
                itemHolder.title.setText(items[position].titleRes);
                // Only the watermark row shows the tip icon and a switch that mirrors
                // WatermarkManager's enabled state. The switch is made non-clickable so it does
                // not take the tap itself, and toggling is left to the row's click listener. Other
                // rows hide both views, since their holder may have last shown the watermark row.
                if (type == R.id.id_setting_watermark) {
                    itemHolder.tipIcon.setVisibility(View.VISIBLE);
                    itemHolder.tipIcon.setImageResource(R.drawable.setting_sub_tip_icon);
                    itemHolder.switchButton.setChecked(WatermarkManager.getInstance().isWatermarkEnabled());
                    itemHolder.switchButton.setVisibility(View.VISIBLE);
                    itemHolder.switchButton.setClickable(false);
                } else {
                    itemHolder.tipIcon.setVisibility(View.GONE);
                    itemHolder.switchButton.setVisibility(View.GONE);
                }
                break;
        }

        // A new listener is built on every bind and captures the bind-time position. The first
        // row's tap is swallowed while the user is VIP; every other tap is forwarded when a
        // listener exists.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    if (settings.isVip()) {
                        return;
                    }
                }
                if (SettingAdapter.this.listener != null) {
                    SettingAdapter.this.listener.onItemClick(items[position]);
                }
            }
        };

        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
        switch (type) {
            case R.id.id_setting_subscribe:
                // Inflating with a null parent drops the root's XML layout params.
                // SubscribeViewHolder sets explicit params on the inner rl_subscribe view instead.
                View workViewMine = inflater.inflate(R.layout.item_setting_subscribe, null);
                return new SubscribeViewHolder(workViewMine);
            case R.id.id_setting_head_common:
                View headView = inflater.inflate(R.layout.item_setting_head, null);
                // Shows the line on creation; onBindViewHolder sets it again for each header type.
                headView.findViewById(R.id.v_head_line).setVisibility(View.VISIBLE);
                return new HeadViewHolder(headView);
            case R.id.id_setting_head_others:
                View headView1 = inflater.inflate(R.layout.item_setting_head, null);
                headView1.findViewById(R.id.v_head_line).setVisibility(View.GONE);
                // The holder gets a freshly inflated view; its line visibility is set in onBindViewHolder.
                return new HeadViewHolder(inflater.inflate(R.layout.item_setting_head, null));
            case R.id.id_setting_version:
                // The version row is built in code: 13dip grey text with 25dp top and 16dp bottom
                // padding converted through dp2px. It is MATCH_PARENT wide so CENTER gravity
                // centres it across the whole row.
                TextView versionText = new TextView(context);
                versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                versionText.setTextColor(Color.parseColor("#CDCDCD"));
                versionText.setIncludeFontPadding(false);
                versionText.setPadding(0, ThreadUtils.dp2px(context, 25f), 0, ThreadUtils.dp2px(context, 16f));
                versionText.setGravity(Gravity.CENTER);
                RecyclerView.LayoutParams params =
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                versionText.setLayoutParams(params);
                // An empty anonymous subclass, since ViewHolder is abstract; binding casts
                // itemView directly, so no fields are needed.
                return new RecyclerView.ViewHolder(versionText) {
                };
            default:
                // Inflating with parent and attachToRoot false keeps the layout params from
                // item_setting_list.
                View workViewHolder = inflater.inflate(R.layout.item_setting_list, parent, false);
                return new ItemViewHolder(workViewHolder);

        }
    }

    /**
     * Receives the tapped SettingItem; the receiver can tell rows apart by its viewType.
     */
    public interface OnItemClickListener {
        void onItemClick(SettingItem item);
    }

    /**
     * Resource ids for the icon and title (-1 when unused) plus the view id that acts as both row
     * kind and view type.
     */
    static class SettingItem {
        int iconRes;
        int titleRes;
        int viewType;

        public SettingItem(int iconRes, int titleRes, int viewType) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.viewType = viewType;
        }
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View line;
        LinearLayout root;

        /**
         * The divider is 0.5dp high, converted through dp2px, and its width is then overwritten
         * with the full screen width in place of MATCH_PARENT.
         */
        public HeadViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_item_head);
            line = itemView.findViewById(R.id.v_head_line);
            root = (LinearLayout) itemView.findViewById(R.id.setting_item_head_root);
            LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ThreadUtils.dp2px(context, 0.5f));
            layoutParams.width = ThreadUtils.getScreenWidth(context);
            line.setLayoutParams(layoutParams);
        }
    }

    class SubscribeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView description;
        ImageView freeTrialIcon;

        /**
         * The banner's width is the screen width and its height is 95/360 of that, in integer
         * arithmetic: a 1080 px screen gives 1080*95/360 = 285 px.
         */
        SubscribeViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.rl_subscribe);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int screenWidth = ThreadUtils.getScreenWidth(context);
            params.width = screenWidth;
            params.height = screenWidth * 95 / 360;
            root.setLayoutParams(params);

            description = (TextView) itemView.findViewById(R.id.store_vip_description);
            freeTrialIcon = (ImageView) itemView.findViewById(R.id.iv_three_days_free);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        ImageView tipIcon;
        SwitchButton switchButton;

        /**
         * Every row looks up all four views. Only the watermark row makes tipIcon and switchButton
         * visible, and every other row hides them when bound.
         */
        public ItemViewHolder(View workViewHolder) {
            super(workViewHolder);
            icon = (ImageView) workViewHolder.findViewById(R.id.setting_image_view);
            title = (TextView) workViewHolder.findViewById(R.id.setting_text_view);
            tipIcon = (ImageView) workViewHolder.findViewById(R.id.setting_tip_iv);
            switchButton = (SwitchButton) workViewHolder.findViewById(R.id.setting_sb_md);
        }
    }
}
