/*
 * Callback for clicks, long clicks and index selection on views.
 */
package com.cydelor.storyart.event;

import android.view.View;

public interface ViewEventListener {
    void onViewClicked(View v);

    void onViewLongClicked(View v);

    void onIndexSelected(int index);
}
