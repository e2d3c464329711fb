package com.cydelor.storyart.activity;

import android.app.Activity;

/**
 * The animated-text list over a picked photo (file_path, extra_editpage_rettype). A plain activity for now, so that the
 * gallery that starts it compiles and runs; its own issue builds the screen.
 */
public class TextAniListActivity extends Activity {
}
