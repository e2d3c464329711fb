/*
 * Shows the same CategoryTemplate as a grid of square thumbnails, reading resourceList1_1,
 * iconUrlV2 and the grid thumbnail size instead of the parent's list, icon and size. It passes
 * false for singleTemplate, so nothing loads until setCategoryTemplate is called on it. Each row's
 * width comes from the screen width at creation. A click posts true on the static ratio key before
 * the click data. No load listener is attached here, so this adapter never posts the loading
 * status events.
 */
package com.cydelor.storyart.adapter

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.common.utils.ThreadUtils as DisplayUtils
import com.cydelor.storyart.adapter.TemplateDetailAdapter.TemplateDetailHolder
import com.cydelor.storyart.bean.CategoryTemplate
import com.cydelor.storyart.bean.TemplateClickData
import com.cydelor.storyart.common.media.ImageUrlBuilder
import com.cydelor.storyart.common.media.ThumbnailPathBuilder
import com.cydelor.storyart.m.StoragePathProvider
import instagramstory.maker.unfold.R

class TemplateDetailGridAdapter(context: Context, categoryTemplate: CategoryTemplate, handler: Handler) : TemplateDetailAdapter(context, categoryTemplate, handler, false) {
    override fun getItemCount(): Int {
        // Counts the 1:1 list, which can differ in size from the resourceList that the parent
        // counts.
        return getCategoryTemplate().resourceList1_1.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateDetailHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_template_detail, parent, false)
        val holder = TemplateDetailHolder(itemView)
        val imageView = holder.thumbView
        if (imageView != null) {
            imageView.visibility = View.VISIBLE
        }
        val screenWidth = DisplayUtils.getScreenWidth(parent.context)
        // Removes two 10dp and two 5dp gutters and halves the rest with integer division; for
        // example, at 1080px wide and density 3: (1080 − 60 − 30) / 2 = 495px.
        val itemWidth = (screenWidth - DisplayUtils.dp2px(context, 10f) * 2 - DisplayUtils.dp2px(context, 5f) * 2) / 2
        // The row is square, and these params replace the layout's own size for
        // template_detail_layout.
        val params = RelativeLayout.LayoutParams(itemWidth, itemWidth)
        holder.layout.layoutParams = params
        return holder
    }

    override fun onBindViewHolder(holder: TemplateDetailHolder, position: Int) {
        // item的padding属性
        val type = position % 2
        // Uses the same mirrored even and odd padding as the parent adapter.
        if (type == 0) {
            holder.itemView.setPadding(DisplayUtils.dp2px(context, 10f),
                    DisplayUtils.dp2px(context, 15f), DisplayUtils.dp2px(context, 5f), 0)
        } else if (type == 1) {
            holder.itemView.setPadding(DisplayUtils.dp2px(context, 5f),
                    DisplayUtils.dp2px(context, 15f), DisplayUtils.dp2px(context, 10f), 0)
        }
        // 模板logo
        val itemBean = getCategoryTemplate().findItemBeanByPositionFrom1_1(position)
        if (itemBean != null) {
            var path = itemBean.iconUrlV2
            // A local path gets the asset prefix, so only a remote item with an empty iconUrlV2
            // skips the image load.
            if (getCategoryTemplate().isLocalResource) {
                path = "file:///android_asset/$path"
            }
            val thumbnailPath = StoragePathProvider.getGridThumbnailSize()
            if (!TextUtils.isEmpty(path)) {
                Glide.with(context)
                        .applyDefaultRequestOptions(
                                RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .load(ImageUrlBuilder.getUrl(context.applicationContext,
                                ThumbnailPathBuilder.getPath(false, path, thumbnailPath)))
                        .into(holder.thumbView)
            }
            val cardView = holder.thumbView
            // The position is the one captured at bind time, and the click is sent together with
            // the current category.
            cardView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // 比例1：1
                    LiveEventBus.get("TEMPLATE_DETAIL_STATIC_RATIO", Boolean::class.java).post(true)
                    LiveEventBus.get("TEMPLATE_DETAIL_ADAPTER_TO_ACTIVITY_KEY", TemplateClickData::class.java).post(TemplateClickData(position,
                            getCategoryTemplate()))
                }

            })
            // Uses the same lock rule as the parent: shown only for a purchase template when the
            // user is not VIP.
            if (getCategoryTemplate().isPurchaseTemplate && !appConfig.isVip()) {
                holder.lockFlag.visibility = View.VISIBLE
            } else {
                holder.lockFlag.visibility = View.GONE
            }
        }
    }
}
