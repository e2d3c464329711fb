package com.cydelor.storyart.app;

import android.app.Activity;

/**
 * The extended subscribe screen (key_subs_from, goto_mainactivity). A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class ExtendSubscribeActivity extends Activity {
}
