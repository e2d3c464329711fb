/*
 * Shows a grid of story templates in a RecyclerView and handles taps and package downloads for
 * them. Each row gets a thumbnail, a lock icon and a Hot or New label. A tap hides a New label for
 * good by saving the template id in IntListStore, copies every resource into AppConfig's
 * templateList, and then passes the bean to the callback. Downloads move the bean's st field from
 * 1 to 2 on success or 0 on failure, and send progress to rows as partial-bind payloads.
 * canUpdate, set by onResume and onPause, decides whether those download events reach the views.
 */
package com.cydelor.storyart.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydelor.common.utils.CommonFileUtil
import com.cydelor.storyart.app.mv.SPPreviewView
import com.cydelor.storyart.bean.CategoryTemplate
import com.cydelor.storyart.common.bean.CallBack
import com.cydelor.storyart.common.bean.CateBean
import com.cydelor.storyart.config.AppConfig
import com.cydelor.storyart.download.DownloadListener2
import com.cydelor.storyart.download.DownloadManager
import com.cydelor.storyart.m.IntListStore
import com.cydelor.storyart.m.ResourceUtils
import com.cydelor.storyart.widget.SimpleRoundProgress

import instagramstory.maker.unfold.R

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The RecyclerView passed in is kept in rv by the init block, and all slide-status calls go
 * through it.
 */
class TemplateAdapter(mRecyclerView: RecyclerView, context: Context, val callback: CallBack<CateBean>) :
    AbstractListAdapter<CateBean>(context) {
    /**
     * The same list object is handed to setItems, and a tap copies it into AppConfig.templateList.
     */
    private val resources: MutableList<CateBean> = CopyOnWriteArrayList<CateBean>()
    private val rv: RecyclerView
    private val appConfig = AppConfig.getInstance()
    /**
     * Download callbacks check this flag and only notify rows while it is true.
     */
    private var canUpdate = true
    private var scrollIdle = true
    /**
     * Subscript type 1 shows "Hot" and type 2 shows "New"; any other value sets INVISIBLE, so the
     * label still takes its layout space. For example, with type 2, id 7 and a stored list [3, 7],
     * the label is hidden because 7 was tapped before.
     */
    private fun bindSubscriptLabel(newFlag: TextView, bean: CateBean) {
        val subscriptType: Int = bean.getSubscriptType()
        if (subscriptType != 1) {
            if (subscriptType != 2) {
                newFlag.visibility = View.INVISIBLE
            } else {
                newFlag.setText("New")
                newFlag.visibility = View.VISIBLE
                val indexList = IntListStore.getIntList(
                    getContext(),
                    "template_new_resource_name",
                    "template_new_resource_click_position"
                )
                if (indexList != null) {
                    for (index in indexList) {
                        if (index != null && index == bean.getId()) {
                            newFlag.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        } else {
            newFlag.setText("Hot")
            newFlag.visibility = View.VISIBLE
        }
    }

    /**
     * Runs when scrolling goes idle, 100 ms after resume, and after a download succeeds while
     * canUpdate is true.
     */
    private fun refreshRecycler() {
        rv.updateSlideStatus(rv.findTwoVisibleItems())
    }

    /**
     * This class never attaches the listener, so its owner must add it to the RecyclerView for
     * idle refreshes to happen.
     */
    val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE
            if (scrollIdle) {
                refreshRecycler()
            }
        }
    }

    /**
     * Runs from onPause and passes the currently visible items to destorySlideStatus.
     */
    private fun prefetchItems() {
        rv.destorySlideStatus(rv.findVisibleItems())
    }

    override fun getIconUrl(resource: CateBean): String {
        return resource.getIconUrl()
    }

    override fun getItemName(resource: CateBean, position: Int): String {
        return resource.getDisplayDescription() ?: ""
    }

    override fun isLocal(resource: CateBean): Boolean {
        return resource.resType() == CateBean.ResType.LOCAL
    }

    /**
     * Sets st to 2 when template.json exists but never resets it when the file is missing.
     * getFolder's result is joined directly to the file name, so it must end with a separator.
     */
    fun isTemplateReady(resource: CateBean): Boolean {
        val fileExist: Boolean = CommonFileUtil.isFileExist(getFolder(resource) + "template.json")
        if (fileExist) {
            resource.st = 2
        }
        return fileExist
    }

    /**
     * Only tip type 1 can lock an item, and only for users who are not VIP.
     */
    fun isLocked(resource: CateBean): Boolean {
        return if (resource.getTipType() == 1) {
            !appConfig.isVip()
        } else false
    }

    fun bindPreview(previewItemView: SPPreviewView, resource: CateBean) {
        previewItemView.bindResource(resource)
    }

    fun onResume() {
        canUpdate = true
        // Delayed 100 ms so the refresh runs after the current frame instead of inside the resume
        // call.
        rv.postDelayed(Runnable { refreshRecycler() }, 100)
    }

    fun onPause() {
        canUpdate = false
        prefetchItems()
    }

    override fun bindItemView(resource: CateBean, holder: ListItemHolder) {}
    /**
     * Clears the list and notifies before adding the new items, then gives the same list to
     * setItems.
     */
    fun setResources(list: List<CateBean>, type: Int) {
        resources.clear()
        notifyDataSetChanged()
        resources.addAll(list)
        setItems(resources)
    }

    override fun getFolder(resource: CateBean): String {
        return ResourceUtils.getTemplateSubDir(resource.getId().toString())
    }

    /**
     * st is 1 while a download runs, 2 when the template is ready and 0 after a failure.
     */
    override fun getDownloadState(resource: CateBean): Int {
        return resource.st
    }

    /**
     * Full bind, used when there is no payload: it sets up the view for the ratio, the lock icon,
     * the label and the tap handler.
     */
    override fun onBindViewHolder(holder: ListItemHolder, pos: Int) {
        super.onBindViewHolder(holder, pos)
        val itemView: View = holder.itemView
        val bean: CateBean = getItems().get(pos)
        val model: View = itemView.findViewById(R.id.template_mv_model_view)
        if (bean.isRatioSquare()) {
            model.setBackgroundColor(-0x1000000)
        } else {
            model.setBackground(null)
        }
        val thumb: ImageView = itemView.findViewById(R.id.template_mv_thumb_view)
        // Square items use FIT_CENTER so the whole image shows; other items use CENTER_CROP to
        // fill the cell.
        thumb.scaleType = if (bean.isRatioSquare()) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        val lockIcon: ImageView = itemView.findViewById(R.id.item_lock_icon)
        lockIcon.visibility = if (isLocked(bean)) View.VISIBLE else View.GONE
        val newFlag: TextView = itemView.findViewById(R.id.mv_new_flag)
        bindSubscriptLabel(newFlag, bean)
        itemView.findViewById<View>(R.id.item_context_rl).setOnClickListener { v ->
            if (canClick(bean)) {
                // The id is saved only while the New label is showing, so each dismissal adds it
                // once. If the store returns null, nothing is saved and the label comes back on
                // the next full bind.
                if (newFlag.visibility == View.VISIBLE && bean.getSubscriptType() == 2) {
                    val newList = IntListStore.getIntList(
                        getContext(),
                        "template_new_resource_name",
                        "template_new_resource_click_position"
                    )
                    if (newList != null) {
                        newList.add(resources.get(pos).getId())
                        IntListStore.saveIntList(
                            getContext(),
                            "template_new_resource_name",
                            "template_new_resource_click_position",
                            newList
                        )
                    }
                    newFlag.visibility = View.INVISIBLE
                }
                // The template list is rebuilt in adapter order before the callback runs, so the
                // receiver sees the full current set.
                val back = AppConfig.getInstance()
                back.templateList.clear()
                for (bean in resources) {
                    AppConfig.getInstance().templateList.add(CategoryTemplate.transTo(bean))
                }
                callback.onCallBack(bean)
            }
        }
    }

    /**
     * Only the first payload is read, and it is cast to Int. After a success st is 2, so the
     * payload 11 still hides the loading view; after a failure st is 0, so -11 hides it too.
     */
    override fun onBindViewHolder(holder: ListItemHolder, pos: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, pos)
        } else {
            // Partial bind: the payload carries the download progress value
            val bean: CateBean = getItems().get(pos)
            val progress = payloads[0] as Int
            val loading: RelativeLayout =
                holder.itemView.findViewById(R.id.downlong_loading_rl)
            loading.visibility = if (getDownloadState(bean) == 1) View.VISIBLE else View.GONE
            val progressTip: TextView = loading.findViewById(R.id.mv_download_progress_tip)
            // A progress of 45 shows as "45%".
            progressTip.setText(String.format("%d", progress) + "%")
            val circleProgress: SimpleRoundProgress = loading.findViewById(R.id.mv_download_progrss_view)
            circleProgress.setProgress(progress)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemHolder {
        val holder: ListItemHolder = super.onCreateViewHolder(parent, viewType)
        // Runs once per created holder, so every recycled row keeps the ANI resource type.
        holder.itemView.findViewById<SPPreviewView>(R.id.view_preview).setResType(CateBean.ResType.ANI)
        return holder
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * st is set to 1 before the call so partial binds show the loading view. onProgress and
     * onFailResult use the pos captured here, while onSuccessResult uses the position that the
     * download manager reports.
     */
    fun startDownload(resource: CateBean, pos: Int) {
        resource.st = 1
        val downloadManager = DownloadManager.getInstance()
        downloadManager.download(resource.getId(), resource.getPackageUrl(), resource.getId().toString(), pos, object :DownloadListener2{
                override fun onProgress(progress: Int)  {
                    if (canUpdate) {
                        notifyItemChanged(pos, progress)
                    }
                }

                // Item updates are posted only while canUpdate is true (between onResume and
                // onPause); the state field is updated either way.
                override fun onSuccessResult(
                    url: String,
                    position: Int,
                    code: Int,
                    progress: Int,
                    fileName: String
                ) {
                    println("dy onFinishxxx $position")
                    resource.st = 2
                    if (canUpdate) {
                        notifyItemChanged(position, 11)
                        refreshRecycler()
                    }
                }

                override fun onFailResult() {
                    println("dy onFailure $pos")
                    resource.st = 0
                    if (canUpdate) {
                        notifyItemChanged(pos, -11)
                    }
                }
            }
        )
    }

    /**
     * The tap handler checks this first; it returns true for every resource.
     */
    fun canClick(resource: CateBean): Boolean {
        return true
    }

    init {
        this.rv = mRecyclerView
    }
}
