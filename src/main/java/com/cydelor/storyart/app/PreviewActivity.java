package com.cydelor.storyart.app;

import android.app.Activity;

/**
 * The story preview screen (is_from_my_story, file_data). A plain activity for now, so that My
 * Stories compiles; its button is always hidden, and its own issue builds the screen.
 */
public class PreviewActivity extends Activity {
}
