package com.cydelor.storyart.app;

import android.app.Activity;

/**
 * The collection screen. A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class CollectionActivity extends Activity {
}
