package com.cydelor.storyart.app;

import android.app.Activity;

/**
 * The music video editor (key_mv_entry_info, json_path). A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class MvEditorActivity extends Activity {
}
