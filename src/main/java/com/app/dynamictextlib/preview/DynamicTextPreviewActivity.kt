/*
 * Shows a fullscreen list of sample text templates. onCreate binds the back image and the
 * RecyclerView, then hands the activity to PreviewLoader on a new thread. loadTexts turns each
 * template asset path into a PreviewItem that pairs the path with a DynamicAnimatorManager built
 * from the parsed MediaTextInfo.
 */
package com.app.dynamictextlib.preview

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.dynamictextlib.MediaInfoReader
import com.app.dynamictextlib.R
import com.app.dynamictextlib.animations.DynamicAnimatorManager

class DynamicTextPreviewActivity : Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is set before super.onCreate and setContentView so the window takes
        // it before the content is laid out.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dt_preview)
        backImage = findViewById(R.id.back_iv)
        listView = findViewById(R.id.recycler_view)

        Thread(PreviewLoader(this)).start()

    }

    /**
     * Each path gets its own MediaInfoReader, so no parsed state carries over between templates.
     * T3.json is listed twice and therefore yields two preview items.
     */
    fun loadTexts() {
        val files = listOf(
            "texts/new/T3.json",

            "texts/new/T1.json",
            "texts/new/T2.json",
            "texts/new/T3.json",
            "texts/new/T4.json",
            "texts/new/T5.json",
            "texts/new/T6.json",
            "texts/new/T7.json",
            "texts/new/T8.json",
            "texts/new/T9.json",
            "texts/new/T10.json",
            "texts/new/T11.json",

            "texts/new/C1.json",
            "texts/new/C2.json",
            "texts/new/C3.json",
            "texts/new/C4.json",
            "texts/new/C5.json",
            "texts/new/C6.json",
            "texts/new/C7.json",
            "texts/new/C8.json",
            "texts/new/C9.json",
            "texts/new/C10.json",
            "texts/new/C11.json",
            "texts/new/C12.json",
            "texts/new/C13.json",
        )
        for (f in files) {
            val infoReader = MediaInfoReader()
            infoReader.read(applicationContext, f)
            textItems.add(PreviewItem(f, DynamicAnimatorManager(applicationContext, infoReader.mediaTextInfo)))
        }
    }

    /**
     * Appended to by loadTexts in list order; ArrayList adds no locking of its own.
     */
    val textItems: MutableList<PreviewItem> = ArrayList()

    private lateinit var backImage: ImageView

    lateinit var listView: RecyclerView
}
