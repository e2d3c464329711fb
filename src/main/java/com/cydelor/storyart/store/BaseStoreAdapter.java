/*
 * Binds store resource entries (CateBean) into a RecyclerView list of banner cards, and leaves the
 * resource type and the purchase action to subclasses. updateData rebuilds the visible items from
 * the incoming list plus a purchased list saved in preferences, and keeps only beans whose type
 * matches getResType() or is NULL. onBindViewHolder loads the icon with Glide and shows or hides
 * the price. It may append an owned bean to the static purchasedResources list and save that list.
 * It also hides the New flag for positions stored through IntListStore. A click on a row stores
 * its position, calls purchase and logs an event.
 */
package com.cydelor.storyart.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydelor.common.utils.ThreadUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.storyart.common.bean.CateBean;
import com.cydelor.storyart.common.stat.EventTracker;
import com.cydelor.storyart.common.prefs.PrefsUtil;
import com.cydelor.storyart.common.media.ImageUrlBuilder;
import com.cydelor.storyart.config.AppConfig;
import com.cydelor.storyart.m.IntListStore;

import instagramstory.maker.unfold.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public abstract class BaseStoreAdapter extends RecyclerView.Adapter {

    static {
        new HashMap<>();
    }

    /**
     * Static, so every adapter instance shares one list. updateData replaces it with the copy read
     * from preferences, and savePurchasedResource appends to it and writes the whole list back.
     */
    public static List<CateBean> purchasedResources = new ArrayList<>();
    /**
     * onBindViewHolder picks one of these at random on each bind, so the same card can get a
     * different placeholder color when it is bound again.
     */
    protected int[] backgroundColors = {Color.parseColor("#d0e8da"), Color.parseColor("#92d8d0"),
            Color.parseColor("#e4bf88"), Color.parseColor("#f9d9a6"), Color.parseColor("#fccbc6"),
            Color.parseColor("#bdcee0")};
    public Context context;
    /**
     * Read through isPremium on each bind; a premium state hides every price label.
     */
    public AppConfig purchaseState = AppConfig.getInstance();
    /**
     * Rebuilt by updateData. Indexes into this list are the positions stored for the New flag and
     * compared in the item decoration.
     */
    public List<CateBean> items = new ArrayList<>();
    private LayoutInflater inflater = null;
    /**
     * Pixel size from the store_resource_padding dimension. It is used above every card and below
     * the last one.
     */
    private int itemPadding;
    /**
     * Card width used by ResourceViewHolder. It matches the 16 dp left and right offsets set by
     * createItemDecoration.
     */
    private int itemWidth;

    public BaseStoreAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemPadding = (int)this.context.getResources().getDimension(R.dimen.store_resource_padding);
        int margin = ThreadUtils.dp2px(context, 16);
        // Example: with a 1080 px screen and a 48 px margin, itemWidth is 1080 - 2 * 48 = 984.
        itemWidth = ThreadUtils.getScreenWidth(context) - 2 * margin;
    }

    /**
     * Removes the stored key and then writes the whole in-memory list under it, so afterwards the
     * saved value matches purchasedResources including the new bean. Callers check descriptions
     * first so the same resource is not appended twice.
     */
    private void savePurchasedResource(CateBean bean) {
        PrefsUtil.removeValue(context, "store_purchased_resource_list");
        purchasedResources.add(bean);
        PrefsUtil.putObject(context, "store_purchased_resource_list", purchasedResources);
    }

    /**
     * newFlagVisibility is the flag's state at click time. Only when it was visible is the
     * position appended to the stored list that onBindViewHolder reads. If no list is stored
     * (null), nothing is saved. The flag itself stays visible until the row is bound again.
     * purchase and the click event run on every call.
     */
    private void handleItemClick(CateBean bean, int position, int newFlagVisibility) {
        //第一次点击new水印后隐藏小红点并记录
        if (newFlagVisibility == View.VISIBLE) {
            List<Integer> positionList = IntListStore
                    .getIntList(context, "store_new_resource_name",
                            "store_new_resource_click_position");
            if (null != positionList) {
                positionList.add(position);
                IntListStore.saveIntList(context, "store_new_resource_name",
                        "store_new_resource_click_position", positionList);
            }
        }
        purchase(bean);
        EventTracker.trackEventWithParam(context, "store_goodsBanner_click", "material_name",
                bean.getDescription());
    }

    /**
     * Gives every card 16 dp side offsets and itemPadding above it, and adds itemPadding below
     * only the last item. The result is one itemPadding between cards and one at each end.
     */
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                int pos = parent.getChildLayoutPosition(view);
                int padding16dip =
                        ThreadUtils.dp2px(context.getApplicationContext(), 16);
                outRect.left = padding16dip;
                outRect.right = padding16dip;
                outRect.top = itemPadding;
                // For a list of 5 items only position 4 gets the bottom offset; an empty list
                // never reaches here.
                if (pos == (items.size() - 1)) {
                    outRect.bottom = itemPadding;
                }
            }
        };
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 2. onCreateViewHolder passes that to ResourceViewHolder, which
        // then uses the itemWidth-based sizing.
        return 2;
    }

    /**
     * updateData keeps only beans of this type, plus beans of type NULL.
     */
    protected abstract CateBean.ResType getResType();

    /**
     * Called from handleItemClick for each click on a bean whose type is not NULL.
     */
    protected abstract void purchase(CateBean bean);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder only creates ResourceViewHolder, so this cast holds for every row.
        ResourceViewHolder holder = (ResourceViewHolder)viewHolder;
        final CateBean bean = items.get(i);
        // Captured for the click listener. It is the adapter position at bind time, which is also
        // the value stored for the New flag.
        final int position = i;

        // A random one of the six colors shows while Glide loads the icon.
        holder.imageView.setBackgroundColor(backgroundColors[new Random().nextInt(backgroundColors.length)]);
        // A recycled holder still shows the previous row's bitmap; clearing it lets the
        // placeholder color show until Glide delivers the new icon.
        holder.imageView.setImageBitmap(null);
        holder.descLayout.setVisibility(View.VISIBLE);
        Glide.with(context.getApplicationContext())
                .load(ImageUrlBuilder.build(context.getApplicationContext(), bean.getIconUrl()))
                .into(holder.imageView);
        // With an empty display description, the name view keeps whatever text and visibility it
        // already had.
        if (!TextUtils.isEmpty(bean.getDisplayDescription())) {
            holder.nameView.setText(bean.getDisplayDescription());
            holder.nameView.setVisibility(View.VISIBLE);
        }

        if (purchaseState.isPremium()) {
            holder.priceView.setVisibility(View.GONE);
        } else {
            if (null != bean.getPrice()) {
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(bean.getPrice());
            } else {
                // For an owned bean, its description is compared without regard to case against
                // each saved entry. If none matches, or the saved list is empty, the bean is
                // appended and the list is saved. A bean already in the list is left alone.
                if (bean.getHasPurchased() && null != purchasedResources) {
                    boolean isSameResource = false;
                    if (!purchasedResources.isEmpty()) {
                        for (int j = 0; j < purchasedResources.size(); j++) {
                            if (purchasedResources.get(j).getDescription()
                                    .equalsIgnoreCase(bean.getDescription())) {
                                isSameResource = true;
                            }
                        }
                        if (!isSameResource) {
                            savePurchasedResource(bean);
                        }
                    } else {
                        savePurchasedResource(bean);
                    }
                }
                // 无价格，表示已付费，隐藏右上三角
                holder.priceView.setVisibility(View.GONE);
            }
        }
        //根据后台配置的新上资源添加New水印
        if (bean.getSubscriptType() == 2) {
            holder.newFlag.setVisibility(View.VISIBLE);
            // Positions clicked earlier are read back here, and any match hides the flag again.
            // Matching is by position and not by bean. If position 3 is stored, the flag is hidden
            // for whichever type-2 bean is at index 3.
            List<Integer> positionList = IntListStore
                    .getIntList(context, "store_new_resource_name",
                            "store_new_resource_click_position");
            // A null or empty stored list leaves the flag visible.
            if (null == positionList || positionList.isEmpty()) {
            } else {
                for (int j = 0; j < positionList.size(); j++) {
                    if (positionList.get(j) == position) {
                        holder.newFlag.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            holder.newFlag.setVisibility(View.GONE);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Beans of type NULL stay in the list through updateData. A click on one shows a
                // network error toast and never reaches purchase.
                if (bean.resType() == CateBean.ResType.NULL) {
                    ToastUtils.showShortToastRes(context, R.string.network_error);
                    return;
                }
                // The flag's visibility is read when the click happens, so a row whose flag was
                // hidden at bind time is not stored again.
                handleItemClick(bean, position, holder.newFlag.getVisibility());
            }
        };
        holder.rootLayout.setOnClickListener(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_store_resource, null);
        // The view type, always 2 here, selects the image size inside the holder.
        return new ResourceViewHolder(view, i);
    }

    public void updateData(List<CateBean> data) {
        // Null data leaves the current items and the shared purchased list unchanged.
        if (null == data) {
            return;
        }
        // 清空旧数据
        items.clear();

        // Replaces the static list with the saved copy, which drops any in-memory additions made
        // elsewhere since the last save. A missing key yields a new empty list.
        purchasedResources = PrefsUtil
                .getObject(context, "store_purchased_resource_list", null);
        if (null == purchasedResources) {
            purchasedResources = new ArrayList<>();
        }

        // Saved entries whose description matches a bean in data, ignoring case, are removed from
        // the shared list, and the remaining entries are appended to data itself, so the caller's
        // list is changed. Example: data holds A and B and the saved list holds b and C; b is
        // removed and C is appended, giving A, B, C.
        if (!purchasedResources.isEmpty()) {
            for (int j = 0; j < data.size(); j++) {
                for (int i = 0; i < purchasedResources.size(); i++) {
                    CateBean purchasedBean = purchasedResources.get(i);
                    String cateBeanDescription = data.get(j).getDescription();
                    if (cateBeanDescription != null && cateBeanDescription
                            .equalsIgnoreCase(purchasedBean.getDescription())) {
                        purchasedResources.remove(purchasedResources.get(i));
                    }
                }
            }
            if (purchasedResources != null && purchasedResources.size() > 0) {
                Log.d("StoreAdapter", "mPurchasedResourceList size : " + purchasedResources.size());
                data.addAll(purchasedResources);
            }
        }

        // 每次数据更新重新分类资源
        for (int i = 0; i < data.size(); i++) {
            CateBean bean = data.get(i);
            // Null beans are skipped.
            if (bean != null) {
                if (bean.resType() == getResType()
                        || bean.resType() == CateBean.ResType.NULL) {
                    items.add(bean);
                }
            }
        }
        // The whole list is refreshed, because items is rebuilt from scratch rather than updated
        // per row.
        notifyDataSetChanged();
    }

    /**
     * Non-static inner class so it can read the adapter's itemWidth and context while sizing the
     * image.
     */
    class ResourceViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        ImageView imageView;
        TextView nameView;
        TextView priceView;
        ImageView newFlag;
        LinearLayout descLayout;

        public ResourceViewHolder(View view, int i) {
            super(view);
            rootLayout = view.findViewById(R.id.holder_root);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            // For type 2 the width is itemWidth. The height is set again below before params is
            // applied, so the image ends up at itemWidth by itemWidth * 164 / 328: for itemWidth
            // 984 that is 984 by 492. Other types would span the screen at a 360:95 ratio, for
            // example 1080 by 285.
            if (i == 2) {
                params.width = itemWidth;
                params.height = itemWidth * 153 / 328;
            } else {
                params.width = ThreadUtils.getScreenWidth(context);
                params.height = params.width * 95 / 360;
            }
            imageView = view.findViewById(R.id.resource_image_view);

            if (i == 2) {
                params.height = itemWidth * 164 / 328;
            } else {
                params.height = ThreadUtils.getScreenWidth(context) * 95 / 360;
            }
            imageView.setLayoutParams(params);

            nameView = view.findViewById(R.id.resource_name_view);
            priceView = view.findViewById(R.id.resource_price_view);
            newFlag = view.findViewById(R.id.resource_new_flag);
            descLayout = view.findViewById(R.id.ll_desclayout);
        }
    }
}
