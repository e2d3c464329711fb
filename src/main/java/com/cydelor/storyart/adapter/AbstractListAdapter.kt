/*
 * Provides a generic RecyclerView adapter base that inflates one row layout and fills each row's
 * name, thumbnail and download overlay, while subclasses supply the per-item data through the
 * abstract getters. The list is replaced as a whole through setItems and read through getItems,
 * and both go through a lock held in the companion object, so every instance of every subclass
 * shares it. A full bind calls bindItemView first and then sets the common views. A partial bind
 * with an Int payload only updates the overlay's visibility, percentage text and progress ring.
 */
package com.cydelor.storyart.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cydelor.storyart.common.media.ImageUrlBuilder
import com.cydelor.storyart.common.media.ThumbnailPathBuilder
import com.cydelor.storyart.m.StoragePathProvider
import com.cydelor.storyart.widget.SimpleRoundProgress
import instagramstory.maker.unfold.R

abstract class AbstractListAdapter<T>(private val context: Context) : RecyclerView.Adapter<AbstractListAdapter.ListItemHolder>() {

    companion object {
        /**
         * Because this lock lives in the companion object, a setItems on one adapter briefly
         * blocks getItems on every other adapter built on this class.
         */
        private val LOCK = Any()
    }

    /**
     * Starts empty, so the count is zero until setItems is called, and it is only ever replaced,
     * never changed in place here.
     */
    private var items: List<T> = emptyList()

    fun getContext(): Context = context

    fun getItems(): List<T> = synchronized(LOCK) { items }

    override fun getItemCount(): Int = getItems().size

    override fun onBindViewHolder(holder: ListItemHolder, position: Int) {
        // The position must lie inside the list returned right now; an index past its end throws.
        val item = getItems()[position]
        // Runs before the common views are filled, so any name or thumbnail that bindItemView sets
        // on those views is overwritten below.
        bindItemView(item, holder)
        val itemNameTxt = holder.itemView.findViewById<TextView>(R.id.item_name_txt)
        itemNameTxt.text = getItemName(item, position)
        val thumbImgView = holder.itemView.findViewById<ImageView>(R.id.template_mv_thumb_view)
        var imageUrl = getIconUrl(item)
        if (isLocal(item)) {
            val filePath = getFolder(item) + "/" + imageUrl
            imageUrl = "file:///android_asset/" + filePath
        }
        if (imageUrl.isNotEmpty()) {
            // The raw URL is first mapped to its thumbnail-size path and then resolved by
            // ImageUrlBuilder, and the image is loaded with no animation or transformation.
            Glide.with(context)
                    .asBitmap()
                    .load(ImageUrlBuilder.getUrl(context, ThumbnailPathBuilder.getPath(false, imageUrl, StoragePathProvider.getThumbnailSize())))
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform())
                    .into(thumbImgView)
        }
        val downloadRl = holder.itemView.findViewById<RelativeLayout>(R.id.downlong_loading_rl)
        // download state 1 means the item is downloading
        downloadRl?.visibility = if (getDownloadState(item) == 1) View.VISIBLE else View.GONE
    }

    /**
     * Only the first payload is used and it is cast to Int, so any other payload type throws; an
     * empty payload falls back to the full bind.
     */
    override fun onBindViewHolder(holder: ListItemHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        val template = getItems()[position]
        val progress = payloads[0] as Int
        val downloadRl = holder.itemView.findViewById<RelativeLayout>(R.id.downlong_loading_rl)
        downloadRl?.let {
            val state = getDownloadState(template)
            it.visibility = if (state == 1) View.VISIBLE else View.GONE
            val progressTip = it.findViewById<TextView>(R.id.mv_download_progress_tip)
            // A progress of 42 shows as "42%", and the ring gets the same value.
            progressTip.text = "${String.format("%d", progress)}%"
            val simpleRoundProgress = it.findViewById<SimpleRoundProgress>(R.id.mv_download_progrss_view)
            simpleRoundProgress.progress = progress
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_template, parent, false)
        return ListItemHolder(view)
    }

    abstract fun bindItemView(item: T, holder: ListItemHolder)

    abstract fun getItemName(item: T, position: Int): String

    abstract fun getIconUrl(item: T): String

    abstract fun getDownloadState(item: T): Int

    abstract fun isLocal(item: T): Boolean

    abstract fun getFolder(item: T): String


    class ListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Calls notifyDataSetChanged, so this must run on the main thread; the new list is kept as the
     * same reference, not copied.
     */
    fun setItems(templateList: List<T>) {
        synchronized(LOCK) {
            this.items = templateList
            notifyDataSetChanged()
        }
    }
}
