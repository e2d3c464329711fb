package com.cydelor.storyart.store;

import android.app.Activity;

/**
 * The subscribe screen (goto_mainactivity, key_back_to_main). A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class SubscribeActivity extends Activity {
}
