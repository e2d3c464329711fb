package com.cydelor.storyart.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.CommonFileUtil
import com.cydelor.storyart.app.mv.SPPreviewViewEx
import com.cydelor.storyart.common.bean.CateBean
import com.cydelor.storyart.download.DownloadListener2
import com.cydelor.storyart.download.DownloadManager
import com.cydelor.storyart.m.ResourceUtils
import instagramstory.maker.unfold.R

/**
 * The animated templates' detail list: one preview per item (view_preview), downloading each
 * package when SlideStatus finds it visible and not on disk. States: 0 idle/failed, 1 downloading, 2 ready.
 */
class DynamicTemplateDetailAdapter(val items: List<CateBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A package counts as ready when template.json exists in its template folder. This sets st to
     * 2 but never lowers it, so a missing file leaves any earlier state, such as 1 while
     * downloading, in place.
     */
    fun checkDownloaded(bean: CateBean): Boolean {
        val ready = CommonFileUtil.isFileExist(ResourceUtils.getTemplateSubDir(bean.getId().toString()) + "template.json")
        if (ready) bean.st = 2
        return ready
    }

    fun getState(bean: CateBean): Int = bean.st

    fun startDownload(bean: CateBean, pos: Int) {
        // State 1 is set before the request starts because SlideStatus skips states 1 and 2. A
        // later pass therefore does not start a second download of the same package.
        bean.st = 1
        DownloadManager.getInstance().download(bean.getId(), bean.getPackageUrl(), bean.getId().toString(), pos, object : DownloadListener2 {
            override fun onSuccessResult(resPath: String, type: Int, templateId: Int, eventCategory: Int, resPackName: String) {
                bean.st = 2
                // This refreshes the position captured when the download began.
                notifyItemChanged(pos)
            }

            override fun onFailResult() {
                // Going back to 0 lets the next pass that sees this item start the download again.
                bean.st = 0
                notifyItemChanged(pos)
            }

            override fun onProgress(progress: Int) {}
        })
    }

    fun bindPreview(view: SPPreviewViewEx, bean: CateBean) {
        view.setResType(CateBean.ResType.ANI)
        view.bindResource(bean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = SPPreviewViewEx(parent.context)
        view.id = R.id.view_preview
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Nothing is bound here; previews are bound by updateSlideStatus through bindPreview.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun getItemCount(): Int = items.size
}
