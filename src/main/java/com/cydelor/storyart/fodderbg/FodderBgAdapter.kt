/*
 * Shows a list of blurred background thumbnails from FodderImgBgInfo items and tracks which one is
 * selected. setItems replaces the list and redraws. onBindViewHolder loads each thumbnail through
 * Glide, sets the VIP badge and the selection stroke, and attaches a click handler. A click always
 * reports the item to the listener set by setCallBack, but it moves the selection only when the
 * item is not a VIP item that is locked under the current config. It then redraws every row so the
 * old stroke disappears.
 */
package com.cydelor.storyart.fodderbg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cydelor.storyart.R
import com.cydelor.storyart.common.media.ImageUrlBuilder
import com.cydelor.storyart.common.view.BlurTransformation
import com.cydelor.storyart.config.AppConfig
import com.cydelor.storyart.fodderbg.bean.FodderImgBgInfo
import java.io.File

class FodderBgAdapter(private val mContext: Context) :
    RecyclerView.Adapter<FodderBgAdapter.ViewHolder>() {

    private var callback: OnFodderBgChangedListener? = null
    /**
     * Index of the highlighted row. The start value of -1 matches no position, so no stroke is
     * shown.
     */
    private var selectedPosition = -1
    private var items = emptyList<FodderImgBgInfo>()

    fun setCallBack(callBack: OnFodderBgChangedListener) {
        callback = callBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_static_edit_bg_textures, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val fodder = items[position]
        // relative paths point into the assets folder
        val imagePath = fodder.thumbnailPath?.let {
            if (!it.startsWith(File.separator)) "file:///android_asset/$it" else it
        }
        // load image
        Glide.with(mContext)
            .load(ImageUrlBuilder.getImageUrl(mContext.applicationContext, imagePath))
            .apply(
                RequestOptions()
                    .transform(BlurTransformation(mContext, 6))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false)
                    .placeholder(holder.fxImage.drawable)
            )
            .into(holder.fxImage)

        // show VIP icon or not
        holder.viewVipHint.visibility =
            if (fodder.isVip && !AppConfig.getInstance().isVipAdsEnabled) View.VISIBLE else View.INVISIBLE
        // only show selected stroke
        holder.fxSelectFlag.visibility =
            if (position != selectedPosition) View.INVISIBLE else View.VISIBLE

        // handle click event
        holder.itemView.setOnClickListener {
            // Runs before the VIP check, so the listener also hears about items that the user
            // cannot select.
            callback?.onFodderBgChanged(fodder)
            // handle vip fodderItem is usable or not
            if (fodder.isVip && !AppConfig.getInstance().isVipAdsEnabled) {
                return@setOnClickListener
            }
            selectedPosition = position
            // Full redraw so that the previously selected row rebinds and hides its stroke.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = items.size
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Does not notify the adapter, so the new stroke appears only when rows are next bound, for
     * example after setItems.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun setItems(list: List<FodderImgBgInfo>) {
        items = list
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fxImage: ImageView = itemView.findViewById(R.id.fx_image)
        val fxSelectFlag: ImageView = itemView.findViewById(R.id.fx_select_flag)
        val viewVipHint = itemView.findViewById<View>(R.id.iv_vip_icon)
    }
}
