package com.cydelor.storyart.activity;

import android.app.Activity;

/**
 * The story editor (json_path, from, template, ...). A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class StoryEditActivity extends Activity {
}
