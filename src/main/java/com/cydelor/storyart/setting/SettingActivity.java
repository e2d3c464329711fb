package com.cydelor.storyart.setting;

import android.app.Activity;

/**
 * The settings screen. A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class SettingActivity extends Activity {
}
