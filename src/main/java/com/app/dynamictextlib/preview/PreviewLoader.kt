package com.app.dynamictextlib.preview

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Loads the preview screen's text templates off the main thread, then shows them in its list,
 * two to a row.
 */
class PreviewLoader(private val activity: DynamicTextPreviewActivity) : Runnable {

    override fun run() {
        // Runs on the thread this Runnable is given to; the list is only touched on the UI thread,
        // after loading returns.
        activity.loadTexts()
        activity.runOnUiThread {
            val listView = activity.listView
            listView.layoutManager = GridLayoutManager(activity, 2)
            listView.addItemDecoration(TopGridItemDecoration(2))
            listView.adapter = PreviewAdapter(activity.textItems)
        }
    }
}
