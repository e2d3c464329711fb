package com.app.dynamictextlib

import android.content.Context
import com.app.dynamictextlib.util.DynamicTextLogHolder
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Reads one animated-text template (a JSON asset) into a MediaTextInfo. A file that is missing or
 * does not parse leaves the empty MediaTextInfo, which draws no text.
 */
class MediaInfoReader {

    var mediaTextInfo: MediaTextInfo = MediaTextInfo()
        private set

    fun read(context: Context, path: String): MediaTextInfo {
        try {
            val json = context.assets.open(path).bufferedReader().use { it.readText() }
            // A null parse result keeps the info held before. A reader that read successfully once
            // keeps that result when a later read fails.
            DynamicTextJsonParser.parse(JSONObject(json))?.let { mediaTextInfo = it }
        } catch (e: IOException) {
            DynamicTextLogHolder.d("MediaInfoReader", "no text template $path: $e")
        } catch (e: JSONException) {
            DynamicTextLogHolder.d("MediaInfoReader", "bad text template $path: $e")
        }
        // Missing or malformed templates are only logged; the current info is returned instead of
        // throwing.
        return mediaTextInfo
    }
}
