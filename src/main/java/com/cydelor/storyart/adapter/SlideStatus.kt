/*
 * Extension functions on RecyclerView choose which adapter positions count as visible, then start
 * or tear down template previews for those positions. The find functions build position lists from
 * the LinearLayoutManager's first and last visible or completely visible positions.
 * updateSlideStatus and destorySlideStatus take such a list and, for whichever of three adapter
 * types is attached, walk every position that has a laid-out view. updateSlideStatus starts
 * downloads and binds previews for listed positions and destroys the rest, while
 * destorySlideStatus destroys every attached preview. Both return how many listed items are
 * already downloaded or ready, and they only see views once layout has attached them.
 */
package com.cydelor.storyart.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.LogUtils
import com.cydelor.storyart.app.mv.SPPreviewView
import com.cydelor.storyart.app.mv.SPPreviewViewEx
import com.cydelor.storyart.m.StoragePathProvider
import instagramstory.maker.unfold.R

/**
 * useCompleteVisibleRange 是否尝试获取可见区域
 * */
fun RecyclerView.findCompleteVisibleItems(useCompleteVisibleRange: Boolean = true): List<Int> {
    val visibleItems = mutableListOf<Int>()

    // Returns empty when there is no layout manager or adapter, and the cast below throws
    // ClassCastException for any layout manager that is not a LinearLayoutManager.
    if (this.layoutManager == null || this.adapter == null) return emptyList()

    val layoutManager = this.layoutManager as LinearLayoutManager
    val orientation = layoutManager.orientation //方向
    val isVertical = orientation == RecyclerView.VERTICAL
    // Each of these four queries returns RecyclerView.NO_POSITION (-1) when no item qualifies,
    // which is why every branch below checks for values of at least 0.
    var firstVisibilePos = layoutManager.findFirstVisibleItemPosition()
    val lastVisibilePos = layoutManager.findLastVisibleItemPosition()
    val firstCompletelyVisibilePos = layoutManager.findFirstCompletelyVisibleItemPosition()
    val lastCompletelyVisibilePos = layoutManager.findLastCompletelyVisibleItemPosition()

    //判断full 显示的上下 的控件 哪一个占用屏幕的面积和多
    LogUtils.e("TAG", "firstVisiblePos: ${firstVisibilePos}, lastVisiblePos: ${lastVisibilePos}, firstCompletelyVisiblePos: ${firstCompletelyVisibilePos}, lastCompletelyVisiblePos: ${lastCompletelyVisibilePos}")
    if (useCompleteVisibleRange) {
        // When at least one item is fully visible, the whole fully visible range is returned. For
        // example, 3..5 gives [3, 4, 5], and a pair with first greater than last adds nothing.
        if (firstCompletelyVisibilePos >= 0 && lastCompletelyVisibilePos >= 0) {
            //获取到完全可见的控件
            if (firstCompletelyVisibilePos == lastCompletelyVisibilePos) {
                visibleItems.add(firstCompletelyVisibilePos)
            } else if (firstCompletelyVisibilePos <= lastCompletelyVisibilePos){
                for (position in firstCompletelyVisibilePos..lastCompletelyVisibilePos) {
                    visibleItems.add(position)
                }
            }
        } else if (firstVisibilePos >= 0 && lastVisibilePos >= 0) {
            if (firstVisibilePos == lastVisibilePos) {
                visibleItems.add(firstVisibilePos)
            } else {
                val firstVisibleView = layoutManager.findViewByPosition(firstVisibilePos)
                val lastVisibleView = layoutManager.findViewByPosition(lastVisibilePos)
                // If either view is not attached, the list stays empty.
                if (firstVisibleView != null &&  lastVisibleView != null) {
                    if (isVertical) {
                        // The last item's visible part is the parent height minus its top, and the
                        // first item's visible part is its bottom. With height 1000, last top 400
                        // and first bottom 400, the comparison is 600 > 400, so the last item
                        // wins; a tie keeps the first item.
                        val distanceToParent = height - lastVisibleView.top
                        val distanceToScreen = firstVisibleView.bottom
                        if (distanceToParent > distanceToScreen) {
                            visibleItems.add(lastVisibilePos)
                        } else {
                            visibleItems.add(firstVisibilePos)
                        }
                    } else {
                        // This is the same comparison along the horizontal axis, using width and
                        // the views' left and right edges.
                        val distanceToParent = width - lastVisibleView.left
                        val distanceToScreen = firstVisibleView.right
                        if (distanceToParent > distanceToScreen) {
                            visibleItems.add(lastVisibilePos)
                        } else {
                            visibleItems.add(firstVisibilePos)
                        }
                    }
                }
            }
        }
    } else { //获取到部分可见到控件
        // Partial mode returns every position that shows any pixel, for example [2, 3, 4] when
        // positions 2 to 4 are on screen.
        if (firstVisibilePos >= 0 && lastVisibilePos >= 0) {
            for (position in firstVisibilePos..lastVisibilePos) {
                visibleItems.add(position)
            }
        }
    }

    return visibleItems
}

/**
 * 获取全部的可见范围
 * */
fun RecyclerView.findVisibleItems(): List<Int> {
    // The result matches the partial-visibility branch of findCompleteVisibleItems, and it is
    // empty when the layout manager reports no visible positions.
    if (this.layoutManager == null || this.adapter == null) return emptyList()

    val visibleItems = mutableListOf<Int>()

    val layoutManager = this.layoutManager as LinearLayoutManager

    var firstVisibilePos = layoutManager.findFirstVisibleItemPosition()
    val lastVisibilePos = layoutManager.findLastVisibleItemPosition()

    if (firstVisibilePos >= 0 && lastVisibilePos >= 0) {
        for (position in firstVisibilePos..lastVisibilePos) {
            visibleItems.add(position)
        }
    }

    return visibleItems
}

/**
 * 根据可见范围更新状态
 * @param playingPosition adapter当前播放到position
 * @param loadEnabled 是否允许加载
 * */
fun RecyclerView.updateSlideStatus(visibleItems: List<Int> = emptyList(),
                      onItemVisibility: ((position: Int) -> Unit)? = null,
                      playingPosition: Int = -1,
                      loadEnabled: Boolean = true,
): Int {
    LogUtils.e("SlideStatus", "updateSlideStatus $visibleItems")
    // Returns 0 without touching any view when there is nothing to process; an unrecognised
    // adapter type also falls through the when below and returns 0.
    if (this.layoutManager == null || this.adapter == null || this.adapter!!.itemCount == 0) return 0
    val adapter = this.adapter!!
    val itemCount = adapter.itemCount
    val layoutManager = this.layoutManager as LinearLayoutManager
    var downloadedCount = 0

    when (this.adapter) {
        is MvTemplateAdapter -> {
            val p = this.adapter as MvTemplateAdapter
            // All positions are iterated, but findViewByPosition returns null for positions
            // without an attached view, so only laid-out items are changed.
            for (i in 0 until itemCount) {
                val holder = layoutManager.findViewByPosition(i)
                holder?.let {
                    val previewView = it.findViewById<SPPreviewView>(R.id.view_preview)
                    if (visibleItems.contains(i)) { //可见对应position
                        // Only positions in visibleItems are counted or downloaded;
                        // downloadedCount therefore counts ready items among the listed ones.
                        val bean = p.getItems()[i]
                        //Add download count
                        if (p.checkDownloaded(bean)) downloadedCount++
                        else {
                            LogUtils.e("SlideStatus", "isDownloaded false $i ${p.getDownloadState(bean)}")
                            // Among items that are not yet downloaded, only state 1 starts
                            // downloadResource; every other state is left alone here.
                            if (p.getDownloadState(bean) == 1) { //未进行下载
                                LogUtils.e("SlideStatus", "downloadResource $i")
                                p.downloadResource(bean, i)
                            }
                        }

                        // Everything in this block applies only to previews that are not loaded
                        // yet; loaded previews are handled in the else branch.
                        if (!previewView.isLoaded()) {
                            if (p.getDownloadState(bean) == 2) {
                                // State 2 asks the adapter to rebind this position with payload
                                // 11. When loading is disabled, the play icon is also made
                                // visible.
                                p.notifyItemChanged(i, 11)
                                 if (!loadEnabled) {
                                     val mPlayIconIv = it.findViewById<ImageView>(R.id.mv_play_icon_iv)
                                     mPlayIconIv.visibility = View.VISIBLE
                                 }
                            }

                            // Only the playing position gets a bound preview, and every other
                            // visible unloaded preview is destroyed. With the default
                            // playingPosition of -1, no position matches, so nothing is bound.
                            if (playingPosition == i && loadEnabled) {
                                LogUtils.e("SlideStatus", "load ${p.getItemName(bean, i)} $playingPosition $i")
                                p.bindPreview(previewView, bean)
                            } else {
                                LogUtils.e("SlideStatus", "destroy ${p.getItemName(bean, i)} $playingPosition $i")
                                previewView.destroy()
                            }

                            // The callback fires only for positions whose preview was not yet
                            // loaded.
                            onItemVisibility?.invoke(i)
                        } else { //temp存在
                            // A loaded preview is destroyed only when a different, real position
                            // is playing; with -1 every loaded preview keeps running.
                            if (playingPosition != -1 && playingPosition != i) {
                                LogUtils.e("SlideStatus", "destroy ${p.getItemName(bean, i)} $playingPosition $i")
                                previewView.destroy()
                            }
                        }
                    } else {
                        // Attached positions outside the list always have their previews released.
                        previewView.destroy()
                    }
                }
            }
        }

        is DynamicTemplateDetailAdapter -> {
            val p = this.adapter as DynamicTemplateDetailAdapter
            for (i in 0 until itemCount) {
                val holder = layoutManager.findViewByPosition(i)
                holder?.let {
                    val previewView = it.findViewById<SPPreviewViewEx>(R.id.view_preview)
                    if (visibleItems.contains(i)) { //可见对应position
                        // This adapter exposes its list as the items property rather than through
                        // getItems().
                        val bean = p.items[i]
                        //Add download count
                        if (p.checkDownloaded(bean)) downloadedCount++
                        else {
                            // Here a download is started unless the state is 1 or 2, which is the
                            // opposite test from the MvTemplateAdapter branch above.
                            if (p.getState(bean) != 1 && p.getState(bean) != 2) {
                                p.startDownload(bean, i)
                            }
                        }

                        // Unlike the MvTemplateAdapter branch, every visible unloaded preview is
                        // bound here, and playingPosition and loadEnabled are ignored.
                        if (!previewView.isLoaded()) {
                            p.bindPreview(previewView, bean)
                            onItemVisibility?.invoke(i)
                        }
                    } else {
                        previewView.destroy()
                    }
                }
            }
        }

        is TemplateAdapter -> {
            val p = this.adapter as TemplateAdapter
            for (i in 0 until itemCount) {
                val holder = layoutManager.findViewByPosition(i)
                holder?.let {
                    val previewView = it.findViewById<SPPreviewView>(R.id.view_preview)
                    if (visibleItems.contains(i)) { //可见对应position
                        val bean = p.getItems()[i]
                        //Add download count
                        if (p.isTemplateReady(bean)) downloadedCount++
                        else {
                            if (p.getDownloadState(bean) != 1 && p.getDownloadState(bean) != 2) p.startDownload(bean, i)
                        }

                        if (!previewView.isLoaded()) {
                            p.bindPreview(previewView, bean)
                            onItemVisibility?.invoke(i)
                        }
                    } else {
                        previewView.destroy()
                    }
                }
            }
        }
    }

    // This is the number of listed positions whose items were already ready when the pass ran.
    return downloadedCount
}

/**
 * 根据可见范围释放预览并统计已下载数量
 * */
fun RecyclerView.destorySlideStatus(visibleItems: List<Int> = emptyList(), isScreenOff: Boolean = true): Int {
    LogUtils.e("SlideStatus", "destorySlideStatus")
    // Like updateSlideStatus, this returns 0 early when there is no layout manager or adapter, or
    // when the adapter is empty.
    if (this.layoutManager == null || this.adapter == null || this.adapter!!.itemCount == 0) return 0

    val itemCount = this.adapter!!.itemCount
    val layoutManager = this.layoutManager as LinearLayoutManager
    var downloadedCount = 0

    when (this.adapter) {
        is MvTemplateAdapter -> {
            val p = this.adapter as MvTemplateAdapter
            for (i in 0 until itemCount) {
                val holder = layoutManager.findViewByPosition(i)
                holder?.let {
                    val previewView = it.findViewById<SPPreviewView>(R.id.view_preview)
                    // Every attached preview is destroyed whether or not it is listed;
                    // visibleItems only decides which positions are counted.
                    if (visibleItems.contains(i)) { //可见对应position
                        val bean = p.getItems()[i]
                        //Add download count
                        if (p.checkDownloaded(bean)) downloadedCount++
                        previewView.destroy()
                    } else {
                        previewView.destroy()
                    }
                }
            }
        }

        is DynamicTemplateDetailAdapter -> {
            val p = this.adapter as DynamicTemplateDetailAdapter
            for (i in 0 until itemCount) {
                val holder = layoutManager.findViewByPosition(i)
                holder?.let {
                    val previewView = it.findViewById<SPPreviewViewEx>(R.id.view_preview)
                    if (visibleItems.contains(i)) { //可见对应position
                        // The count uses checkDownloaded, as in the matching branch of
                        // updateSlideStatus.
                        val bean = p.items[i]
                        //Add download count
                        if (p.checkDownloaded(bean)) downloadedCount++
                        previewView.destroy()
                    } else {
                        previewView.destroy()
                    }
                }
            }
        }

        is TemplateAdapter -> {
            val p = this.adapter as TemplateAdapter
            for (i in 0 until itemCount) {
                val holder = layoutManager.findViewByPosition(i)
                holder?.let {
                    val previewView = it.findViewById<SPPreviewView>(R.id.view_preview)
                    if (visibleItems.contains(i)) { //可见对应position
                        // For TemplateAdapter, readiness comes from isTemplateReady.
                        val bean = p.getItems()[i]
                        //Add download count
                        if (p.isTemplateReady(bean)) downloadedCount++

                        previewView.destroy()
                    } else {
                        previewView.destroy()
                    }
                }
            }
        }
    }

    return downloadedCount
}

/**
 * Returns a pair of adjacent positions around the middle of the visible range, or [0, 0] when at
 * most one child is attached.
 */
fun RecyclerView.findTwoVisibleItems(): List<Int> {
    if (this.layoutManager == null || this.adapter == null) return emptyList()

    // The dimension dp_140 minus twice dp_7, in pixels and truncated to Int; it is later compared
    // with the first item's right edge.
    val itemWidth = (resources.getDimension(R.dimen.dp_140) - resources.getDimension(R.dimen.dp_7) * 2).toInt() //item width
    val layoutManager = this.layoutManager as LinearLayoutManager
    // childCount counts only attached child views, not adapter items.
    val childCount = layoutManager.childCount
    var first = layoutManager.findFirstVisibleItemPosition()
    var last = layoutManager.findLastVisibleItemPosition()
    if (childCount > 1) {
        // With more than three children, the pair is the midpoint and the position after it. For
        // example, first 4 and last 8 give [6, 7].
        if (childCount > 3) {
            val n = (first + last) / 2
            first = n
            last = first + 1
        } else {
            // With two or three children, n is the midpoint and leftOrRight is the position before
            // it, clamped at 0. For example, first 0 and last 2 give n = 1 and leftOrRight = 0.
            val n = (first + last) / 2 //播放块
            var leftOrRight = if ((n - 1) < 0) 0 else n - 1

            // Check whether it is complete
            val firstVisibleView = findViewHolderForLayoutPosition(first)
            val lastVisibleView = findViewHolderForLayoutPosition(last)
            // An empty result is returned if either edge holder cannot be found.
            if (firstVisibleView == null || lastVisibleView == null) return emptyList()

            // firstPartVisible is the first item's right edge, or -1 when that edge is beyond
            // itemWidth. lastPartVisible is the screen width minus the last item's left edge.
            val firstPartVisible = if (itemWidth < (firstVisibleView!!.itemView.right)) -1 else firstVisibleView!!.itemView.right
            val lastPartVisible = StoragePathProvider.getScreenWidth() - lastVisibleView!!.itemView.left
            // When both parts are positive and the first shows less, the pair becomes [n, last];
            // otherwise it becomes [n-1, n]. With n = 1, a first part of 100 and a last part of
            // 300 give [1, 2].
            if (firstPartVisible > 0 && lastPartVisible > 0) {
                if (firstPartVisible < lastPartVisible) {
                    first = n
                } else {
                    first = leftOrRight
                    last = n
                }
            } else {
                first = leftOrRight
                last = n
            }
        }
    } else {
        // With zero or one attached child, the pair falls back to position 0 twice.
        first = 0
        last = 0
    }
    // The list always has two entries when this line is reached.
    return listOf(first, last)
}
