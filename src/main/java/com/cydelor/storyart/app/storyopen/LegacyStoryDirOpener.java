/*
 * Opens a story tapped in the story list. This adapter subclass reports selection mode 7. A click
 * sends the story's directory to one of two editors, chosen by the directory's name, pointing it
 * at the directory's template_config.json.
 */
package com.cydelor.storyart.app.storyopen;

import android.content.Context;
import android.content.Intent;

import com.cydelor.storyart.activity.NewStoryEditActivity;
import com.cydelor.storyart.activity.StoryEditActivity;
import com.cydelor.storyart.adapter.MyStoryAdapter;
import com.cydelor.storyart.room.StoryEntity;

import java.io.File;
import java.util.List;

public class LegacyStoryDirOpener extends MyStoryAdapter {

    public LegacyStoryDirOpener(Context context, List<StoryEntity> allStory, List<String> showProTags) {
        super(context, allStory, showProTags);
    }

    @Override
    protected int getSelectionMode() {
        return 7;
    }

    @Override
    protected void onItemClick(StoryEntity storyEntity) {
        // The config file sits directly inside the story directory, e.g. /s/newtemp_a gives
        // /s/newtemp_a/template_config.json.
        String jsonPath = storyEntity.getDirPath() + File.separator + "template_config.json";
        String[] arr = storyEntity.getDirPath().split(File.separator);
        // The last path component is the directory name, e.g. "newtemp_a" for /s/newtemp_a, sent
        // as current_story_dir_name.
        String tag = arr[arr.length - 1];
        String dirName = storyEntity.getDirPath();
        Intent intent;
        // Directories named with the "newtemp_" prefix open in the new editor
        if (dirName.substring(dirName.lastIndexOf('/') + 1).startsWith("newtemp_")) {
            intent = new Intent(context, NewStoryEditActivity.class);
        } else {
            intent = new Intent(context, StoryEditActivity.class);
        }
        // Both editors get the same three extras.
        intent.putExtra("json_path", jsonPath);
        intent.putExtra("from", "from_mystory");
        intent.putExtra("current_story_dir_name", tag);
        context.startActivity(intent);
    }
}
