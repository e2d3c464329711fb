package com.cydelor.storyart.app;

import android.app.Activity;

/**
 * The template detail screen (categorytemplate_defaultpos, AppConfig template lists). A plain activity for now, so that the screens that start it compile and run; its own
 * issue builds the screen.
 */
public class TemplateDetailActivity extends Activity {
}
