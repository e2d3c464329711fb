/*
 * Drives the template detail list for one CategoryTemplate: each row of its resourceList gets a
 * thumbnail, a lock flag and a click handler that posts the position and category to LiveEventBus.
 * The adapter registers itself as the category's callback. When onDetailResourceInfoAttached
 * reports new data, it posts work to the handler that refreshes every row and then sends the
 * category on in a Message. The first thumbnail that finishes loading posts HIDE_LOADING and then
 * LOADING_FINISH, guarded by isLoaded. setCategoryTemplate swaps categories: it detaches and
 * clears the old one, then attaches and loads the new one, and releaseResources detaches the
 * category and destroys the helper.
 */
package com.cydelor.storyart.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.common.utils.ThreadUtils as DisplayUtils
import com.cydelor.storyart.adapter.TemplateDetailAdapter.TemplateDetailHolder
import com.cydelor.storyart.app.vm.TemplateDetailLoadingStatusEnum
import com.cydelor.storyart.bean.CategoryTemplate
import com.cydelor.storyart.bean.TemplateClickData
import com.cydelor.storyart.common.media.ImageUrlBuilder
import com.cydelor.storyart.common.media.ThumbnailPathBuilder
import com.cydelor.storyart.config.AppConfig
import com.cydelor.storyart.resource.RequestResourceHelper
import com.cydelor.storyart.m.StoragePathProvider
import instagramstory.maker.unfold.R

/**
 * 模板详细列表的adapter
 *
 */
open class TemplateDetailAdapter(context: Context, private var categoryTemplate: CategoryTemplate,
                                 val handler: Handler, singleTemplate: Boolean) : RecyclerView.Adapter<TemplateDetailHolder>(), CategoryTemplate.CallBack {
    /**
     * Holds the application context rather than the one passed in, so Glide requests and dp
     * conversions are tied to the app's lifetime.
     */
    val context: Context
    /**
     * Set once, on the first thumbnail ready across the adapter's life; setCategoryTemplate does
     * not reset it, so the loading events fire at most once.
     */
    protected var isLoaded: Boolean = false
    /**
     * Only read in onDetailResourceInfoAttached, where it decides whether HIDE_LOADING is posted
     * before the refresh.
     */
    protected var isLoadingDisplayed: Boolean = false
        private set
    var appConfig: AppConfig
        private set
    // 资源加载帮助类
    private var resourceHelper: RequestResourceHelper
    /**
     * Detaches the old category first, so it can no longer call back into this adapter. It then
     * clears the old list and notifies, so the RecyclerView drops the old rows before the new
     * category is attached and its resources are requested.
     */
    open fun setCategoryTemplate(categoryTemplate: CategoryTemplate) {
        this.categoryTemplate.addCallBack(null)
        this.categoryTemplate.resourceList.clear()
        notifyDataSetChanged()
        this.categoryTemplate = categoryTemplate
        this.categoryTemplate.addCallBack(this)
        resourceHelper.loadSingleTemplateResource(this.categoryTemplate)
    }

    /**
     * 释放资源
     */
    open fun releaseResources() {
        // Call this when the adapter is no longer used; it stops the helper and removes this
        // adapter as the category's callback.
        resourceHelper?.destroy()
        categoryTemplate.addCallBack(null)
    }

    /**
     * 是否是当前列表
     */
    open fun isCurrentPosition(position: Int): Boolean {
        return categoryTemplate.indexofList == position
    }

    /**
     * With singleTemplate false, nothing is loaded and no callback is registered here, so the
     * caller must use setCategoryTemplate to start loading.
     */
    init {
        this.context = context.applicationContext
        appConfig = AppConfig.getInstance()
        resourceHelper = RequestResourceHelper(this.context)
        if (singleTemplate) {
            resourceHelper = RequestResourceHelper(this.context)
            resourceHelper.loadSingleTemplateResource(this.categoryTemplate)
            this.categoryTemplate.addCallBack(this)
        }
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateDetailHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_template_detail, parent, false)
        val holder = TemplateDetailHolder(itemView)
        val imageView = holder.thumbView
        if (imageView != null) {
            imageView.visibility = View.VISIBLE
        }
        return holder
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: TemplateDetailHolder, position: Int) {
        // item的padding属性
        val type = position % 2
        if (type == 0) {
            holder.itemView.setPadding(DisplayUtils.dp2px(context, 10f),
                    DisplayUtils.dp2px(context, 15f), DisplayUtils.dp2px(context, 5f), 0)
        } else if (type == 1) {
            holder.itemView.setPadding(DisplayUtils.dp2px(context, 5f),
                    DisplayUtils.dp2px(context, 15f), DisplayUtils.dp2px(context, 10f), 0)
        }
        // 模板logo
        val itemBean = categoryTemplate.findItemBeanByPosition(position)
        // If no bean is found, nothing is updated, so a recycled holder keeps its previous
        // thumbnail, click listener and lock flag.
        if (itemBean != null) {
            val path: String
            var url: String
            if (categoryTemplate.isLocalResource) {
                path = "file:///android_asset/"
                url = itemBean.iconUrl
                url = path + url
            } else {
                url = itemBean.iconUrl
            }
            val thumbnailPath = StoragePathProvider.getThumbnailSize()
            if (!TextUtils.isEmpty(url)) {
                // The URL is mapped to its thumbnail-size path before loading, and every disk
                // cache level is enabled for these requests.
                Glide.with(context)
                        .applyDefaultRequestOptions(
                                RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .load(ImageUrlBuilder.getUrl(context.applicationContext,
                                ThumbnailPathBuilder.getPath(false, url, thumbnailPath)))
                        .listener(object : RequestListener<Drawable> {
                            // Returning false lets Glide handle the failure as usual.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            // Returning false lets Glide still put the image into the target after
                            // this callback.
                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // 只在首次加载完成时隐藏loading
                                if (!isLoaded) {
                                    isLoaded = true
                                    LiveEventBus.get("TEMPLATE_DETAIL_LOADING_STATUS_KEY", TemplateDetailLoadingStatusEnum::class.java)
                                            .post(TemplateDetailLoadingStatusEnum.HIDE_LOADING)
                                    LiveEventBus.get("TEMPLATE_DETAIL_LOADING_STATUS_KEY", TemplateDetailLoadingStatusEnum::class.java)
                                            .post(TemplateDetailLoadingStatusEnum.LOADING_FINISH)
                                }
                                return false
                            }

                        }).into(holder.thumbView)
            }
            val cardView = holder.thumbView
            cardView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // False marks a click from this list; the grid variant posts true on the same
                    // key before sending the same click data.
                    LiveEventBus.get("TEMPLATE_DETAIL_STATIC_RATIO", Boolean::class.java).post(false)
                    // The position is the one captured when this row was bound, and it is sent
                    // together with the category being shown.
                    LiveEventBus.get("TEMPLATE_DETAIL_ADAPTER_TO_ACTIVITY_KEY", TemplateClickData::class.java)
                            .post(TemplateClickData(position, categoryTemplate))
                }
            })
            // The lock is shown only for a purchase template when the user is not VIP; it is
            // re-evaluated on every bind, so a VIP change only shows after rows are rebound.
            if (categoryTemplate.isPurchaseTemplate && !appConfig.isVip()) {
                holder.lockFlag.visibility = View.VISIBLE
            } else {
                holder.lockFlag.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        // Counts resourceList, which setCategoryTemplate clears on the old category before
        // switching.
        return categoryTemplate.resourceList.size
    }

    /**
     * 获取详情页面数据列表
     *
     * @return 详情页面数据列表
     */
    fun getCategoryTemplate(): CategoryTemplate {
        return categoryTemplate
    }

    // -2 means nothing to refresh, -1 refreshes all items
    protected open fun refreshItem(position: Int) {
        if (position == -2) {
            return
        }
        if (position == -1) {
            notifyDataSetChanged()
            return
        }
        val itemCount = itemCount
        // Any other position outside [0, itemCount) is ignored, for example 5 with 5 items does
        // nothing.
        if (position >= 0 && itemCount > position) {
            notifyItemChanged(position)
        }
    }

    override fun onDetailResourceInfoAttached() {
        // Nothing happens unless the category reports new data; the UI work runs on the handler's
        // looper.
        if (categoryTemplate.isNewDataArrived) {
            handler.post(object : Runnable {
                override fun run() {
                    if (isLoadingDisplayed) {
                        LiveEventBus.get("TEMPLATE_DETAIL_LOADING_STATUS_KEY", TemplateDetailLoadingStatusEnum::class.java)
                                .post(TemplateDetailLoadingStatusEnum.HIDE_LOADING)
                    }
                    // The category's own notify runs before the full adapter refresh, and the
                    // message goes to the handler only after both.
                    categoryTemplate.notifyDataSetChanged()
                    refreshItem(-1)
                    val msg = Message()
                    msg.what = 9476353
                    // The category travels as msg.obj to whatever the handler does with this what
                    // value.
                    msg.obj = categoryTemplate
                    handler.sendMessage(msg)
                }
            })
        }
    }

    fun refreshItemByUrl(itemUrl: String?) {
        // A null or empty URL is ignored; otherwise the position found goes through refreshItem,
        // so its -2 and -1 rules apply.
        if (TextUtils.isEmpty(itemUrl)) {
            return
        }
        val index = categoryTemplate.findPositionByUrl(itemUrl)
        refreshItem(index)
    }

    /**
     * Looks up the row's views once at creation; the name text is hidden right away, and nothing
     * in these adapters shows it again.
     */
    open inner class TemplateDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: RelativeLayout
            private set
        val thumbView: ImageView
        val lockFlag: ImageView
        private val nameTv: TextView

        init {
            layout = itemView.findViewById(R.id.template_detail_layout)
            thumbView = itemView.findViewById(R.id.template_detail_image)
            lockFlag = itemView.findViewById(R.id.detail_lock_flag)
            nameTv = itemView.findViewById(R.id.tv_name)
            nameTv.visibility = View.GONE
        }
    }
}
