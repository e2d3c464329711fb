package com.cydelor.storyart.store;

import android.app.Activity;

/**
 * The store screen. A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class StoreActivity extends Activity {
}
