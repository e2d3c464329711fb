/*
 * Binds each PreviewItem's animator manager to a holder's StaticLayoutView and shows a VIP badge
 * from the media info unless showVip is set. A click reports the file name, cell width and VIP
 * state to the listener. Every bind also builds the item's layout if needed and starts its enter
 * animation from 0.
 */
package com.app.dynamictextlib.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.dynamictextlib.R
import com.app.dynamictextlib.animations.AnimatorStageType
import com.app.dynamictextlib.util.DynamicTextLogHolder

import java.util.ArrayList

class PreviewAdapter(infoList: List<PreviewItem>)
    : RecyclerView.Adapter<PreviewViewHolder>(), View.OnClickListener {

    private val TAG = "PreviewAdapter"
    private var listener: PreviewClickListener? = null
    /**
     * Overwritten on each bind. All holders are sized alike by PreviewViewHolder, so they all
     * report the same value.
     */
    private var itemWidth = 0f
    private var showVip = false
    private var items: List<PreviewItem> = ArrayList()

    init {
        items = infoList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layout, parent, false)
        return PreviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val mData = items[position]
        // The view and its refresh listener are attached before the layout is prepared and the
        // animation started.
        holder.layoutView.dynamicManager = mData.animatorManager
        mData.animatorManager.setPreviewList(true)
        mData.animatorManager.setRefreshListener(holder.layoutView)
        //设置tag,点击事件要使用
        holder.itemView.tag = position
        holder.nameText.text = "${items[position].fileName}, ${position+1}"
        itemWidth = holder.layoutView.layoutParams.width.toFloat()
        // Builds the StaticLayout only on the first bind. Later binds reuse it.
        mData.prepareLayout()
        mData.animatorManager.setAnimatorStage(AnimatorStageType.ENTER)
        mData.animatorManager.startEnterGlobalAnimator(0)

        // The icon shows only when the media is VIP and showVip is false. onClick repeats this
        // rule for the listener.
        if (mData.animatorManager.getMediaInfo().isVip && !showVip){
            holder.vipIcon.visibility = View.VISIBLE
        }else {
            holder.vipIcon.visibility = View.GONE
        }
        holder.itemView.setOnClickListener(this)

    }

    fun setShowVip(value: Boolean){
        showVip = value
        // Rebinds every item, which also restarts each item's enter animation.
        notifyDataSetChanged()
    }



    fun setOnItemClickListener(l: PreviewClickListener) {
        listener = l
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Gives each position its own view type, so a holder is reused only for the same position.
        return position
    }

    override fun onClick(v: View) {
        DynamicTextLogHolder.d(TAG, "adapter click tag: ${v.tag}")
        val position = v.tag as Int
        val fileName = items[position].fileName
        val isVip = items[position].animatorManager.getMediaInfo().isVip && !showVip
        listener?.onItemClick(fileName, itemWidth, isVip)
    }

    interface PreviewClickListener {
        fun onItemClick(fileName: String, itemWidth: Float, isVip: Boolean)
    }
}
