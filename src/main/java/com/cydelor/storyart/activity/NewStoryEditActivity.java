package com.cydelor.storyart.activity;

import android.app.Activity;

/**
 * The story editor for newtemp_ stories (json_path, from, current_story_dir_name). A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class NewStoryEditActivity extends Activity {
}
