/*
 * Shows the touch-event layout in an AppCompat activity and adds no behaviour beyond setting that
 * content view.
 */
package com.cydelor.storyart.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydelor.storyart.R;

public class TouchEventActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_event);
    }
}
