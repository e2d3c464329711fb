/*
 * Shows a grid of collected resources, one shared layout per row. Each row has a Glide-loaded
 * thumbnail, a selection overlay while the view model is in delete mode, and a lock icon for
 * non-VIP users when the item's category tip type is 1. setData fills two parallel lists, items
 * and posList, whose entries at the same index belong together, and posList values become the keys
 * of the view model's selectedItems map. setViewModel must be called before rows are bound,
 * because binding and clicks dereference it with !!. Subclasses decide, through onItemClick, what
 * a click does outside delete mode.
 */
package com.cydelor.storyart.app.collection.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.R
import com.bumptech.glide.Glide
import com.cydelor.storyart.app.databinding.ItemPreviewBinding
import com.cydelor.storyart.app.vm.CollectionViewModel
import com.cydelor.storyart.common.bean.CateBean
import com.cydelor.storyart.common.media.ImageUrlBuilder
import com.cydelor.storyart.common.media.ThumbnailPathBuilder
import com.cydelor.storyart.config.AppConfig
import com.cydelor.storyart.room.CltResource
import com.cydelor.storyart.m.StoragePathProvider
import com.cydelor.storyart.m.StoryConstants

/**
 * 我的收藏Adapter 基类
 */
abstract class CollectionAdapter(private val mActivity: Context) : RecyclerView.Adapter<CollectionAdapter.BindingHolder>() {

    /**
     * Rows shown, in order; each index matches the same index in posList.
     */
    private val items: MutableList<CltResource> = mutableListOf()
    /**
     * posList[i] is the key under which items[i] is stored in selectedItems, e.g. posList = [3, 7]
     * makes a click on row 1 use key 7.
     */
    private val posList: MutableList<Int> = mutableListOf()
    private var viewModel: CollectionViewModel? = null

    /**
     * Category beans keyed by the number parsed from the resolved folder name; null until
     * setCacheData is called, which leaves every lock hidden.
     */
    private var cacheData: Map<Int, CateBean>? = null

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // The view type is the resource type, though onCreateViewHolder inflates the same layout
        // for every type.
        return items[position].resourceType
    }

    inner class BindingHolder(cbinding: ViewDataBinding) : RecyclerView.ViewHolder(cbinding.root) {
        val binding = cbinding
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context), R.layout.item_clt, parent, false)
        return BindingHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingHolder, position: Int) {
        val binding = holder.binding  as ItemPreviewBinding
        val resource = items[position]

        val view = binding.root

        // The thumbnail path is built from the stored image path under the storage root, then
        // resolved to a loadable URL.
        if (!TextUtils.isEmpty(resource.imagePath)) {
            Glide.with(mActivity).load(
                    ImageUrlBuilder.resolveUrl(mActivity.applicationContext,
                            ThumbnailPathBuilder.buildThumbnailPath(false, resource.imagePath, StoragePathProvider.getRootPath()))
            ).into(binding.previewImage)
        }
        // The overlay is shown only for rows already in the selection while delete mode is on; it
        // is set on every bind because holders are recycled.
        if (viewModel?.deleteMode?.value!! && viewModel!!.selectedItems.values.contains(resource)) {
            binding.deleteLayout.visibility = View.VISIBLE
        } else {
            binding.deleteLayout.visibility = View.GONE
        }

        // Square-ratio categories are letterboxed on black with FIT_CENTER; all others fill the
        // cell with CENTER_CROP and no background.
        if(resource.cateBean?.isRatioSquare() == true) {
            binding.previewImage.setBackgroundColor(Color.BLACK)
            binding.previewImage.scaleType = ImageView.ScaleType.FIT_CENTER             // 适中
        } else {
            binding.previewImage.background = null
            binding.previewImage.scaleType = ImageView.ScaleType.CENTER_CROP            // 居中裁剪
        }

        view.setOnClickListener {

            // In delete mode a click toggles the row's membership under its posList key and
            // updates the overlay directly, then publishes the new count.
            if (viewModel!!.deleteMode.value!!) {
                // 批量选中
                if (viewModel!!.selectedItems.values.contains(resource)) {
                    viewModel!!.selectedItems.remove(posList[position])
                    binding.deleteLayout.visibility = View.GONE
                } else {
                    viewModel!!.selectedItems[posList[position]] = resource
                    binding.deleteLayout.visibility = View.VISIBLE
                }
                // 通知更新
                viewModel!!.selectedCount.value = viewModel!!.selectedItems.size
            } else {
                // 单点编辑
                onItemClick(resource)
            }
        }
        // Ends up true only when a cache exists, a folder name resolves, and the bean for that
        // number has tip type 1; every other path sets it to false.
        var isLock = true
        cacheData?.let {
            val key = resolveFolderName(resource)
            if (!key.isNullOrEmpty()) {
                val bean = it[key.toInt()]
                if (bean?.getTipType() == 1) {
                    isLock = true
                } else {
                    isLock = false
                }
            } else {
                isLock = false
            }
        } ?: run {
            isLock = false
        }
        // VIP users never see the lock.
        if (isLock && !AppConfig.getInstance().isVip()) {
            binding.lockImage.visibility = View.VISIBLE
        } else {
            binding.lockImage.visibility = View.GONE
        }
    }

    protected abstract fun onItemClick(item: CltResource?)

    /**
     * Takes the last two parts of templatePath; resource type 12 uses the second part and others
     * use the first. Returns null when there are not exactly two parts or the lookup throws.
     */
    private fun resolveFolderName(resource: CltResource): String? {
        try {
            val beforeId = StoryConstants.getLastTwoPathParts(resource.templatePath)
            if (beforeId != null && beforeId.size == 2) {
                return if (resource.resourceType == 12) {
                    beforeId[1]
                } else {
                    beforeId[0]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 设置数据
     */
    fun setData(list: List<CltResource>, posList: List<Int>) {
        // Both lists are replaced together so their indexes stay paired.
        items.clear()
        items.addAll(list)

        this.posList.clear()
        this.posList.addAll(posList)

        notifyDataSetChanged()
    }

    /**
     * 设置数据
     */
    fun setCacheData(cacheData: Map<Int, CateBean>) {
        this.cacheData = cacheData
        // Rebinds all rows so the lock icons reflect the new cache.
        notifyDataSetChanged()
    }

    /**
     * 设置Viewmodel
     */
    fun setViewModel(model: CollectionViewModel) {
        viewModel = model
    }

    /**
     * Returns the live list, so changes made by callers affect the keys used on click.
     */
    fun getPosList(): MutableList<Int> {
        return posList
    }

    fun getContext(): Context {
        return mActivity
    }
}
