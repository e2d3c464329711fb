/*
 * Opens a tapped story in MvEditorActivity. This adapter subclass reports selection mode 12. A
 * click passes the bare directory path, with no config file name appended, as json_path.
 */
package com.cydelor.storyart.app.storyopen;

import android.content.Context;
import android.content.Intent;

import com.cydelor.storyart.adapter.MyStoryAdapter;
import com.cydelor.storyart.app.MvEditorActivity;
import com.cydelor.storyart.room.StoryEntity;

import java.util.List;

public class MvEditorOpener extends MyStoryAdapter {

    public MvEditorOpener(Context context, List<StoryEntity> allStory, List<String> showProTags) {
        super(context, allStory, showProTags);
    }

    @Override
    protected int getSelectionMode() {
        return 12;
    }

    @Override
    protected void onItemClick(StoryEntity storyEntity) {
        Intent intent = new Intent(context, MvEditorActivity.class);
        intent.putExtra("json_path", storyEntity.getDirPath());
        // The story's entry info goes with the path under key_mv_entry_info.
        intent.putExtra("key_mv_entry_info", storyEntity.getEntryInfo());
        context.startActivity(intent);
    }
}
