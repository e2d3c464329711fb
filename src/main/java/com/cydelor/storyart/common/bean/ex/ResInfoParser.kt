package com.cydelor.storyart.common.bean.ex

import android.content.Context
import android.graphics.RectF
import com.cydelor.slideplayerdemo.bean.SlideImageInfo
import com.cydelor.slideplayerdemo.bean.SlideRefImageInfo
import com.cydelor.slideplayerdemo.bean.SlideResInfo
import com.cydelor.slideplayerdemo.bean.SlideTextInfo

/**
 * Lists a slide folder's replaceable resources: the image assets of its slide layer's Lottie file,
 * and one text per dyText layer (its file read into SlideTextInfo). The first list holds both.
 * An image asset with `refId` and `artFilter` is a clone of the earlier asset with that id, shown in
 * that art style: it hangs under its source as its refSlideImageInfo, not in the list.
 */
class ResInfoParser {
    companion object {
        @JvmStatic
        fun parseResInfo(context: Context, dir: String, isTemplate: Boolean): Pair<List<SlideResInfo>, List<SlideTextInfo>> {
            val resInfos = ArrayList<SlideResInfo>()
            val textInfos = ArrayList<SlideTextInfo>()
            // With no readable compose the result is two empty lists, never null.
            val compose = ComposeConverter.convert(context, dir, isTemplate)
                ?: return Pair(resInfos, textInfos)
            for (layer in compose.layers) {
                // Layers without a path are skipped. Layer types other than slide and dyText add
                // nothing.
                val path = layer.path ?: continue
                if (layer.type == "slide") {
                    val lottie = ComposeConverter.readJson(dir, path, LottieInfo::class.java) ?: continue
                    for (asset in lottie.assets.orEmpty()) {
                        val name = asset.p
                        // An asset with no file name or with a zero size is not listed. A zero
                        // height would also break the aspect ratio below.
                        if (name.isNullOrEmpty() || asset.w <= 0 || asset.h <= 0) continue
                        // u is prepended as it stands, so "images/" + "img_0.png" gives
                        // images/img_0.png under dir.
                        val imagePath = ComposeConverter.file(dir, (asset.u ?: "") + name).path
                        val refId = asset.refId
                        val artFilter = asset.artFilter
                        if (refId != null && artFilter != null) {
                            // A clone attaches only to a source added earlier in this list, and
                            // with none it is dropped. A later clone of the same source replaces
                            // an earlier one.
                            resInfos.filterIsInstance<SlideImageInfo>().find { it.imgId == refId }?.refSlideImageInfo =
                                SlideRefImageInfo(layer.index, asset.id ?: name, imagePath, asset.w.toFloat() / asset.h, refId, artFilter)
                        } else {
                            resInfos.add(SlideImageInfo(layer.index, asset.id ?: name, imagePath, asset.w.toFloat() / asset.h))
                        }
                    }
                } else if (layer.type == "dyText") {
                    // A missing or unreadable text file still gives a text entry, with default
                    // values.
                    val text = ComposeConverter.readJson(dir, path, SlideTextInfo::class.java) ?: SlideTextInfo()
                    text.layerId = layer.index
                    text.sourcePath = ComposeConverter.file(dir, path).path
                    val r = layer.rect
                    if (r != null && r.size >= 4 && compose.w > 0 && compose.h > 0) {
                        // The layer's x, y, width and height become fractions of the compose size.
                        // [100, 200, 300, 50] on 1000x2000 gives (0.1, 0.1, 0.4, 0.125).
                        text.rect = RectF(r[0] / compose.w, r[1] / compose.h, (r[0] + r[2]) / compose.w, (r[1] + r[3]) / compose.h)
                    }
                    // A text with neither an end time nor a duration lasts for the whole compose.
                    if (text.endTime <= 0 && text.duration <= 0) {
                        text.endTime = compose.lifetime
                    }
                    // The same object goes into both lists, so a change made through one shows in
                    // the other.
                    resInfos.add(text)
                    textInfos.add(text)
                }
            }
            return Pair(resInfos, textInfos)
        }
    }
}
