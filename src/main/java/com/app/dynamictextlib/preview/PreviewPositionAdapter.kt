/*
 * Works like PreviewAdapter, but the VIP badge depends on list position rather than media info. It
 * also leaves the name text unset, and a click passes the whole PreviewItem instead of a file
 * name.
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

class PreviewPositionAdapter(infoList: List<PreviewItem>) :
    RecyclerView.Adapter<PreviewViewHolder>(), View.OnClickListener {

    private val TAG = "PreviewAdapter"
    private var listener: PreviewPositionClickListener? = null
    private var itemWidth = 0f
    private var showVip = false
    private var items: List<PreviewItem> = ArrayList()

    init {
        items = infoList
    }

    // 除位置2外的条目均为VIP
    fun isVipPosition(position: Int): Boolean {
        // For example, position 2 returns false, while positions 0, 1 and 3 return true.
        return !listOf<Int>(2).contains(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layout, parent, false)
        return PreviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val mData = items[position]
        holder.layoutView.dynamicManager = mData.animatorManager
        mData.animatorManager.setPreviewList(true)
        mData.animatorManager.setRefreshListener(holder.layoutView)
        //设置tag,点击事件要使用
        holder.itemView.tag = position
        // Overwritten on each bind. Holders share one size, so the value matches every cell.
        itemWidth = holder.layoutView.layoutParams.width.toFloat()
        // Creates the StaticLayout only once per item, then the enter animation restarts from 0 on
        // every bind.
        mData.prepareLayout()
        mData.animatorManager.setAnimatorStage(AnimatorStageType.ENTER)
        mData.animatorManager.startEnterGlobalAnimator(0)
        // Uses the same rule as onClick, so the badge and the reported isVip agree.
        if (isVipPosition(position) && !showVip) {
            holder.vipIcon.visibility = View.VISIBLE
        } else {
            holder.vipIcon.visibility = View.GONE
        }
        // onClick reads back the tag set above as an Int position.
        holder.itemView.setOnClickListener(this)
    }

    fun setShowVip(value: Boolean) {
        showVip = value
        // Rebinds all items and restarts their animations.
        notifyDataSetChanged()
    }


    fun setOnItemClickListener(l: PreviewPositionClickListener) {
        listener = l
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so holders are never shared between positions.
        return position
    }

    override fun onClick(v: View) {
        DynamicTextLogHolder.d(TAG, "adapter click tag: ${v.tag}")
        val position = v.tag as Int
        val fileName = items[position].fileName
        val isVip =
            isVipPosition(position) && !showVip
        // Passes the item itself, so the listener gets its animator manager.
        listener?.onItemClick(itemWidth, items[position], isVip)
    }

    interface PreviewPositionClickListener {
        fun onItemClick(itemWidth: Float, item: PreviewItem, isVip: Boolean)
    }
}
