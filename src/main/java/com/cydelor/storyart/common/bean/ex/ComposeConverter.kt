package com.cydelor.storyart.common.bean.ex

import android.content.Context
import com.cydelor.common.utils.LogUtils
import com.google.gson.Gson
import java.io.File

/**
 * Turns a slide folder into its Compose: the folder's compose.json when it has one, else one slide
 * layer over its Lottie data.json. Null when neither can be read.
 */
class ComposeConverter {
    companion object {
        fun convert(context: Context, dir: String, isTemplate: Boolean): Compose? {
            // A readable compose.json is used as it is. data.json is read only when compose.json
            // is missing or fails to parse, since both give null.
            readJson(dir, "compose.json", Compose::class.java)?.let { return it }
            val lottie = readJson(dir, "data.json", LottieInfo::class.java) ?: return null
            return Compose().apply {
                w = lottie.w
                h = lottie.h
                // A zero frame rate would divide by zero below, so fps and lifetime then keep
                // Compose's defaults.
                if (lottie.fr > 0) {
                    fps = Math.round(lottie.fr)
                    // The lifetime is in milliseconds. Frames 0 to 90 at 30 fps give (90 - 0) *
                    // 1000 / 30 = 3000.
                    lifetime = ((lottie.op - lottie.ip) * 1000 / lottie.fr).toInt()
                }
                layers.add(Compose.Layer().apply { index = 1; type = "slide"; path = "data.json" })
            }
        }

        /**
         * An absolute path is used as it is. Any other path is taken relative to dir.
         */
        fun file(dir: String, path: String): File = if (path.startsWith("/")) File(path) else File(dir, path)

        fun <T> readJson(dir: String, path: String, type: Class<T>): T? {
            val file = file(dir, path)
            if (!file.isFile) {
                return null
            }
            return try {
                // A parse failure is logged and gives null, the same as a missing file.
                Gson().fromJson(file.readText(), type)
            } catch (e: Exception) {
                LogUtils.e("ComposeConverter", "bad json $file: $e")
                null
            }
        }
    }
}
