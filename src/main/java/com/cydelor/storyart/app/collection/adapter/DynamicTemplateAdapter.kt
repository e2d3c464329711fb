/*
 * Opens the story editor for a collected dynamic template, after logging the click once by name
 * and once by name plus ID, and marks the launch as dynamic.
 */
package com.cydelor.storyart.app.collection.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.cydelor.storyart.activity.NewStoryEditActivity
import com.cydelor.storyart.common.stat.EventTracker
import com.cydelor.storyart.room.CltResource
import java.io.File

class DynamicTemplateAdapter(mActivity: Context) : CollectionAdapter(mActivity) {

    override fun onItemClick(item: CltResource?) {
        EventTracker.logEvent(getContext(), "ANImaterial_item_click", "material_name", item?.templateName)
        try {
            // The ID is the last path segment; a trailing separator leaves an empty last element,
            // so "a/b/123/" splits to ["a","b","123",""] and yields "123". Index errors are
            // swallowed so logging never blocks opening the editor.
            val splitStr = item?.templatePath?.split(File.separator)
            if (splitStr != null) {
                var id = splitStr[splitStr.size - 1]
                if (id == File.separator || id.isEmpty())  {
                    id = splitStr[splitStr.size - 2]
                }
                EventTracker.logEvent(getContext(), "ANImaterial_item_click", "material_name_id", "${item?.templateName}_ID_${id}")
            }
        } catch (e: Exception) { }
        val intent = Intent(getContext(), NewStoryEditActivity::class.java)
        intent.putExtra("template", item?.templatePath)
        intent.putExtra("from", "from_template")
        // original_image is only sent when an image path exists.
        if (!TextUtils.isEmpty(item?.imagePath)) {
            intent.putExtra("original_image", item?.imagePath)
        }
        // tip_type is 1 when a product ID is present, otherwise 0.
        intent.putExtra("tip_type", if (!TextUtils.isEmpty(item?.productId)) 1 else 0)
        intent.putExtra("product_id", item?.productId)
        intent.putExtra("is_free_puzzle_template", false)
        intent.putExtra("current_template_name", item?.templateName)
        intent.putExtra("current_template_id", item?.templateId)
        intent.putExtra("is_dynamic_template", true)
        getContext().startActivity(intent)
    }
}
