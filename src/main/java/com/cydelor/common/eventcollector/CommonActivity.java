/*
 * Base activity that calls EventCollector in onCreate, onResume and onPause, each time after the
 * framework method. Subclasses therefore report their lifecycle to whichever stat providers
 * EventCollector has created.
 */
package com.cydelor.common.eventcollector;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class CommonActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCollector.onCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventCollector.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventCollector.onResume(this);
    }
}
