/*
 * A SavingDialog variant that shows loading progress with its own layout and label and cannot be
 * cancelled. It does not wire up a cancel button, so cancelButton stays null and the cancel
 * listener is never called.
 */
package com.cydelor.storyart.video;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cydelor.storyart.R;

public class LoadingDialog extends SavingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void initContent(Context context) {
        setContentView(R.layout.video_cliploading_progress);
        WindowManager.LayoutParams windowManagerLayoutParams = this.getWindow().getAttributes();
        windowManagerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManagerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(windowManagerLayoutParams);
        progressBar = findViewById(R.id.progress_bar);
        percentView = findViewById(R.id.progress_precent_view);
        this.setCancelable(false);
    }

    /**
     * Shows the loading tip followed by the percentage, e.g. 42 gives the tip text then 42%.
     */
    @Override
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        percentView.setText(getContext().getString(R.string.str_loading_tip) + progress + "%");
    }
}
