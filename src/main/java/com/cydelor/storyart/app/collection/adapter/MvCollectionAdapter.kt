/*
 * Opens the MV editor for a tapped collected item, passing its category bean as the entry info.
 */
package com.cydelor.storyart.app.collection.adapter

import android.content.Context
import android.content.Intent
import com.cydelor.storyart.app.MvEditorActivity
import com.cydelor.storyart.room.CltResource

class MvCollectionAdapter(mActivity: Context) : CollectionAdapter(mActivity) {
    override fun onItemClick(item: CltResource?) {
        // Items without a category bean do nothing on click.
        if (item?.cateBean == null) {
            return
        }
        val intent = Intent(getContext(), MvEditorActivity::class.java)
        intent.putExtra("key_mv_entry_info",item?.cateBean)
        getContext().startActivity(intent)
    }
}
