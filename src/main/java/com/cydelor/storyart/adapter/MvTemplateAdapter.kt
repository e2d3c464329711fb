/*
 * Backs a RecyclerView list of MV templates (CateBean), showing each item's thumbnail, Hot/New
 * tag, lock icon and "use" button. Tapping an item either starts a 7z package download or, once
 * the package is on disk, prepares, plays or stops its SPPreviewView. Download progress comes back
 * through DownloadListener as Int payloads to notifyItemChanged, and the payload overload of
 * onBindViewHolder redraws only the progress ring. The click handler, the download listener and
 * onPause/onResume share the resource.st state, selectedPosition and isPaused, so the host should
 * forward its pause and resume calls here.
 */
package com.cydelor.storyart.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.gallery.util.ClickUtil
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.ToastUtils
import com.cydelor.storyart.adapter.AbstractListAdapter.ListItemHolder
import com.cydelor.storyart.app.mv.SPPreviewView
import com.cydelor.storyart.common.bean.CallBack
import com.cydelor.storyart.common.bean.CateBean
import com.cydelor.storyart.common.stat.EventTracker
import com.cydelor.storyart.common.media.IoUtils
import com.cydelor.storyart.common.media.NameUtil
import com.cydelor.storyart.config.AppConfig
import com.cydelor.storyart.resource.ApiManager
import com.cydelor.storyart.resource.DownLoadType
import com.cydelor.storyart.resource.DownloadListener
import com.cydelor.storyart.m.IntListStore
import com.cydelor.storyart.m.StoryConstants
import com.cydelor.storyart.widget.SimpleRoundProgress
import instagramstory.maker.unfold.R
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class MvTemplateAdapter(mRecyclerView: RecyclerView, context: Context) :
    AbstractListAdapter<CateBean>(
        context
    ) {
    /**
     * Set through setCallback; invoked with the bound resource when the item's use icon is tapped,
     * and skipped while null.
     */
    private var callback: CallBack<CateBean>? = null
    /**
     * The same RecyclerView passed to the constructor; refreshItem and notifyVisibleItems drive
     * preview state through it.
     */
    private val recyclerView: RecyclerView

    private val appConfig
            = AppConfig.getInstance()
    /**
     * Adapter-owned copy of the list from setResources, handed to setItems as the backing data.
     */
    private val resources: MutableList<CateBean> = CopyOnWriteArrayList()
    private val smallSpacing: Float
    private val mediumSpacing: Float

    /**
     * Position of the last tapped item, -1 until the first tap; refreshItem uses it after a
     * download finishes and on resume.
     */
    private var selectedPosition: Int
    /**
     * While true, download callbacks still update resource.st but skip notifyItemChanged, so
     * paused screens are not redrawn.
     */
    private var isPaused = false



    fun bindLifecycle(lifecycle: Lifecycle?) {
    }

    /**
     * Requires the holder's root view to be an SPPreviewView; the cast throws otherwise.
     */
    override fun bindItemView(resource: CateBean, holder: ListItemHolder) {
        val itemView = holder.itemView as SPPreviewView
        itemView.setRatio(resource.isRatioSquare())
    }

    override fun isLocal(resource: CateBean): Boolean {
        return false
    }

    override fun getItemName(resource: CateBean, position: Int): String {
        val name = resource.displayDescription
        return if (name != null && name != null) name else ""
    }

    /**
     * Downloads are unpacked into this folder, and isDownloaded looks for config.json inside it.
     */
    override fun getFolder(resource: CateBean): String {
        return getPackagePath(resource.id)
    }

    // 0: not downloaded, 1: downloading, 2: downloaded
    override fun getDownloadState(resource: CateBean): Int {
        return resource.st
    }

    override fun getIconUrl(resource: CateBean): String {
        return resource.iconUrl
    }

    /**
     * Full rebind: resets the play icon, sets square items to a black background with FIT_CENTER
     * and others to CENTER_CROP, then reattaches listeners that capture this bind's position.
     */
    override fun onBindViewHolder(holder: ListItemHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val resource = getItems()[position]
        val playIconIv =holder.itemView.findViewById<View>(R.id.mv_play_icon_iv)
        playIconIv.visibility = View.VISIBLE
        if (resource.isRatioSquare) {
            holder.itemView.findViewById<View>(R.id.template_mv_model_view)
                .setBackgroundColor(Color.BLACK)
        } else {
            holder.itemView.findViewById<View>(R.id.template_mv_model_view)
                .setBackground(null)
        }
        val thumbView =
            holder.itemView.findViewById<ImageView>(R.id.template_mv_thumb_view)
        thumbView.scaleType =
            if (resource.isRatioSquare) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        // Shown only when isLockedByTip is true, that is, tipType 1 and the user is not VIP.
        holder.itemView.findViewById<View>(R.id.item_lock_icon)
            .setVisibility(if (isLockedByTip(resource)) View.VISIBLE else View.GONE)
        updateTag(holder.itemView.findViewById(R.id.mv_new_flag), resource)

        val useIcon = holder.itemView.findViewById<TextView>(R.id.mv_use_icon)
        useIcon.visibility = View.VISIBLE
        // The use icon bypasses the download check and passes the resource to the callback even
        // when it is not yet downloaded.
        useIcon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (callback != null) {
                    callback!!.onCallBack(resource)
                }
            }
        } )

        // Tapping the item body either downloads or controls playback, depending on whether
        // config.json already exists.
        holder.itemView.findViewById<View>(R.id.item_context_rl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps are ignored whenever ClickUtil.isClickable(500) reports false.
                if (!ClickUtil.isClickable(500)) {
                    return
                }

                // checkDownloaded also sets st to 2 when the package is found, so a package
                // downloaded earlier is treated as ready.
                if (!isLocal(resource) && !checkDownloaded(resource)) {
                    // skip already downloaded items and the currently selected one while it downloads
                    if (getDownloadState(resource) == 2
                        || (position == selectedPosition && getDownloadState(resource) == 1)
                    ) {
                        return
                    } else if (getDownloadState(resource) != 1) {
                        // Only tracked when no download is running; a second tap on a different
                        // item mid-download still calls downloadResource but is not tracked again.
                        trackDownloadClick(resource)
                    }
                    downloadResource(resource, position)
                    // Payload 0 triggers the partial bind, which shows the loading ring at 0%
                    // because downloadResource has just set st to 1 (if the network check passed).
                    notifyItemChanged(position, 0)
                    selectedPosition = position
                } else {
                    if (canUse(resource)) {
                        val previewView =
                            holder.itemView.findViewById<SPPreviewView>(R.id.view_preview)
                        // An unprepared preview is first set up through refreshItem; later taps
                        // alternate stop and play.
                        if (!previewView.isPrepared()) {
                            refreshItem(position, true)
                        } else if (previewView.isPlaying()) {
                            previewView.stop()
                            reportPlayClick(resource, true)
                        } else {
                            previewView.play()
                            reportPlayClick(resource, false)
                        }
                    }
                    // Recorded in both branches so that refreshItem after a finished download and
                    // onResume target this item.
                    selectedPosition = position
                }
            }
        })
    }

    /**
     * isClosed is true when a playing preview was stopped, giving option "stop"; false gives
     * "play".
     */
    fun reportPlayClick(cateBean: CateBean, isClosed: Boolean) {
        val params = HashMap<String, String>(2)
        params["option"] = if (isClosed) "stop" else "play"
        params["MVmaterial_nake"] = NameUtil.emptyToNullText(cateBean.description)
        EventTracker.onEvent(
            getContext(),
            "templates_MVmaterial_click",
            params
        )
    }

    /**
     * Non-empty payloads come from download progress; the first payload is read as the percent
     * value.
     */
    override fun onBindViewHolder(holder: ListItemHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val bean = getItems()[position]
            val progress = payloads[0] as Int
            val downloadLl = holder.itemView.findViewById<RelativeLayout>(R.id.downlong_loading_rl)
            // The loading layout is visible only while st is 1, so the final payloads 11 and -11
            // hide it once st has become 2 or 0.
            downloadLl.visibility =
                if (getDownloadState(bean) == 1) View.VISIBLE else View.GONE
            // The play icon stays hidden until the next full bind makes it visible again.
            if (downloadLl.visibility == View.VISIBLE) {
               val playIconIv=holder.itemView.findViewById<View>(R.id.mv_play_icon_iv)
                (playIconIv as ImageView).visibility = View.GONE
            }
            val downloadProgressTv = downloadLl.findViewById<TextView>(R.id.mv_download_progress_tip)
            // A progress of 42 shows "42%" and sets the ring to 42.
            downloadProgressTv.text = String.format("%d", progress) + "%"
            val progressView =downloadLl.findViewById<SimpleRoundProgress>(R.id.mv_download_progrss_view)
            progressView.setProgress(progress)
        }
    }

    /**
     * Each new holder's preview is set to the MV resource type before any binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.itemView.findViewById<View>(R.id.mv_use_icon)
            .setVisibility(View.VISIBLE)
        holder.itemView.findViewById<SPPreviewView>(R.id.view_preview)
            .setResType(CateBean.ResType.MV)
        return holder
    }

    private fun trackDownloadClick(
        resource: CateBean
    ) {
        val params = HashMap<String, String>(2)
        params["option"] = "download"
        params["MVmaterial_nake"] = NameUtil.emptyToNullText(resource.description)
        EventTracker.onEvent(
            getContext(),
            "templates_MVmaterial_click",
            params
        )
    }

    /**
     * Without network only a toast is shown and st is left unchanged.
     */
    fun downloadResource(resource: CateBean, position: Int) {
        if (!IoUtils.isNetworkConnected(getContext())) {
            ToastUtils.showShortToastRes(getContext(), R.string.network_error)
            return
        }
        // Set before the request so the immediate payload-0 bind in the click handler already
        // shows the loading ring.
        resource.st = 1
        // The id as a string keys the download, and the package is extracted as 7z into the same
        // folder isDownloaded checks.
        ApiManager.getInstance().downLoad(
            resource.getId().toString() + "",
            resource.getPackageUrl(),
            getPackagePath(resource.getId()),
            resource.getPackageSize(),
            DownLoadType._7Z,
            object : DownloadListener {
                override fun onStart() {}
                override fun onProgress(progress: Int) {
                    LogUtils.e("MvAdapter", "mv home down")
                    // The captured position is used, so if the list changes during a download a
                    // different row may receive the update.
                    if (!isPaused) {
                        notifyItemChanged(position, progress)
                    }
                }

                // payload 11 marks a finished download, -11 a failed one
                override fun onFinish(localPath: String) {
                    println("mv onFinishxxx $position")
                    // Set even while paused, so the next rebind or onResume reflects the finished
                    // state.
                    resource.st = 2
                    if (!isPaused) {
                        notifyItemChanged(position, 11)
                        // Prepares whichever item was tapped last, which may differ from the one
                        // that just finished.
                        refreshItem(selectedPosition)
                    }
                }

                override fun onFailure(erroInfo: String) {
                    println("mv onFailure $position")
                    // Resets to 0 so a later tap starts the download again.
                    resource.st = 0
                    if (!isPaused) {
                        notifyItemChanged(position, -11)
                    }
                }
            })
    }

    /**
     * The toggle flag is passed through to updateSlideStatus together with the currently visible
     * items.
     */
    private fun refreshItem(position: Int, toggle: Boolean = true) {
        recyclerView.updateSlideStatus(recyclerView.findVisibleItems(), null, position, toggle)
    }

    fun setCallback(callback: CallBack<CateBean>?) {
        this.callback = callback
    }

    /**
     * Marks the adapter as paused before tearing down the visible previews' slide state.
     */
    fun onPause() {
        isPaused = true
        notifyVisibleItems()
    }

    /**
     * Clears the pause flag and refreshes the last selected item with toggle false.
     */
    fun onResume() {
        isPaused = false
        refreshItem(selectedPosition, false)
    }

    private fun getPackagePath(id: Int): String {
        return StoryConstants.getMvTemplatePath(getContext(), id)
    }

    /**
     * A package counts as present only when config.json exists in its folder; an interrupted
     * extraction without that file reads as not downloaded.
     */
    private fun isDownloaded(resource: CateBean): Boolean {
        val file = File(
            getPackagePath(resource.id),
            "config.json"
        )
        return file.exists()
    }

    /**
     * subscriptType 1 shows "Hot", 2 shows "New", and any other value hides the tag while keeping
     * its space.
     */
    private fun updateTag(view: TextView, bean: CateBean) {
        when (bean.subscriptType) {
            1 -> {
                view.text = "Hot"
                view.visibility = View.VISIBLE
            }
            2 -> {
                view.text = "New"
                view.visibility = View.VISIBLE
                // hide the "New" tag once the item has been clicked
                val clickedIdList = IntListStore.getIntList(
                    getContext(),
                    "template_new_resource_name",
                    "template_new_resource_click_position"
                )
                // Any stored id matching bean.id hides the tag; null entries are skipped.
                if (clickedIdList != null) {
                    for (id in clickedIdList) {
                        if (id != null && id == bean.id) {
                            view.visibility = View.INVISIBLE
                        }
                    }
                }
            }
            else ->view.visibility = View.INVISIBLE
        }
    }

    /**
     * Has a side effect: a positive check writes st = 2 into the resource.
     */
    fun checkDownloaded(resource: CateBean): Boolean {
        val downloaded = isDownloaded(resource)
        if (downloaded)  {
            resource.st=2
        }
        return downloaded
    }

    fun isLockedByTip(resource: CateBean): Boolean {
        return resource.tipType == 1 && !appConfig.isVip()
    }

    /**
     * Passes false along with the visible items to destorySlideStatus when the adapter pauses.
     */
    private fun notifyVisibleItems() {
        recyclerView.destorySlideStatus(recyclerView.findVisibleItems(), false)
    }


    /**
     * Clears and refills the adapter-owned list, then passes that same list to setItems.
     */
    fun setResources(cateBeanList: List<CateBean>) {
        resources.clear()
        resources.addAll(cateBeanList)
        setItems(resources)
    }

    fun bindPreview(previewView: SPPreviewView, resource: CateBean) {
        previewView.bindData(resource)
    }

    fun canUse(resource: CateBean): Boolean {
        return true
    }

    /**
     * Reads spacing dimensions from resources and starts with no selection (-1).
     */
    init {
        recyclerView = mRecyclerView
        smallSpacing = context.resources.getDimension(R.dimen.dp_7)
        mediumSpacing = context.resources.getDimension(R.dimen.dp_8)
        selectedPosition = -1
        val res = context.resources
        res.getDimension(R.dimen.dp_140)
        res.getDimension(R.dimen.dp_240)
    }
}
