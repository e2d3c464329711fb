/*
 * Opens a tapped story for editing. This adapter subclass reports selection mode 9. A click picks
 * one of two editors by the directory's name and passes them the path to the directory's
 * template_config.json.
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

public class StoryDirOpener extends MyStoryAdapter {

    public StoryDirOpener(Context context, List<StoryEntity> allStory, List<String> showProTags) {
        super(context, allStory, showProTags);
    }

    @Override
    protected int getSelectionMode() {
        return 9;
    }

    @Override
    protected void onItemClick(StoryEntity storyEntity) {
        // The config file is expected directly inside the story directory, e.g. /s/abc gives
        // /s/abc/template_config.json.
        String jsonPath = storyEntity.getDirPath() + File.separator + "template_config.json";
        String[] arr = storyEntity.getDirPath().split(File.separator);
        // The last path component is the directory name, e.g. "abc" for /s/abc; since it lacks the
        // newtemp_ prefix, StoryEditActivity is chosen.
        String tag = arr[arr.length - 1];
        String dirName = storyEntity.getDirPath();
        Intent intent;
        // Directories named with the "newtemp_" prefix open in the new editor
        if (dirName.substring(dirName.lastIndexOf('/') + 1).startsWith("newtemp_")) {
            intent = new Intent(context, NewStoryEditActivity.class);
        } else {
            intent = new Intent(context, StoryEditActivity.class);
        }
        intent.putExtra("json_path", jsonPath);
        intent.putExtra("from", "from_mystory");
        intent.putExtra("current_story_dir_name", tag);
        // The activity is started from the context the adapter was built with.
        context.startActivity(intent);
    }
}
