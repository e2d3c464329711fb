/*
 * A title-less progress dialog for saving video. initContent inflates the layout, binds the
 * progress views and a cancel button, and must run before updateProgress. The back key and touches
 * outside do not close it; only the cancel button reports to OnCancelListener, and the caller
 * decides what to do.
 */
package com.cydelor.storyart.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelor.storyart.R;

public class SavingDialog extends Dialog implements View.OnClickListener {
    protected ProgressBar progressBar;
    protected TextView percentView;
    protected Button cancelButton;
    private OnCancelListener cancelListener;

    public SavingDialog(Context context) {
        super(context);
        // This must come before setContentView, which initContent calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void initContent(Context context) {
        setContentView(R.layout.video_saving_progress);
        WindowManager.LayoutParams windowManagerLayoutParams = this.getWindow().getAttributes();
        windowManagerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManagerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(windowManagerLayoutParams);
        progressBar = findViewById(R.id.progress_bar);
        percentView = findViewById(R.id.progress_precent_view);
        cancelButton = findViewById(R.id.saving_cancal_button);
        cancelButton.setOnClickListener(this);
        this.setCancelable(false);
    }

    public void setCancelListener(OnCancelListener onCancelListener) {
        this.cancelListener = onCancelListener;
    }

    /**
     * Label text followed by the percentage, e.g. 75 shows the saving label then 75%.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        percentView.setText(getContext().getString(R.string.video_saving) + progress + "%");
    }

    /**
     * Both setters store the same listener, so the later call wins.
     */
    public void setCancelCallback(OnCancelListener cancelCallback) {
        this.cancelListener = cancelCallback;
    }

    @Override
    public void dismiss() {
        // Exceptions from the framework dismiss are printed and not rethrown.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.saving_cancal_button) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
