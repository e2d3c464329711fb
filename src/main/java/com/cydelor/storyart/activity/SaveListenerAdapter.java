/*
 * Adapts the view's save events to a SaveCallback. Progress and failure reach the callback only
 * when progress display is on. A finished save always reports success through
 * SuccessCallbackRunnable, half a second later, on the view's message queue.
 */
package com.cydelor.storyart.activity;

import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.storyart.staticmodel.MediaLayerType;
import com.cydelor.storyart.staticmodel.StaticModelRootView;

class SaveListenerAdapter implements StaticModelRootView.SaveListener {

    final boolean showProgress;
    final StoryEditSaver.SaveCallback callback;
    final StaticModelRootView view;

    SaveListenerAdapter(StoryEditSaver.BaseSaver baseSaver, boolean showProgress, StoryEditSaver.SaveCallback callback, StaticModelRootView view) {
        this.showProgress = showProgress;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void progress(float progress) {
        if (showProgress) {
            callback.onProgress(progress);
        }
    }

    @Override
    public void onSaved(String filePath, MediaLayerType type) {
        if (showProgress) {
            callback.onProgress(1);
        }
        // When progress is shown, onProgress(1) is sent before the delayed success, so the bar is
        // full before onSuccess arrives.
        view.postDelayed(new SuccessCallbackRunnable(this, filePath), 500);
    }

    @Override
    public void fail() {
        if (showProgress) {
            callback.onFail();
        }
        BZLogUtil.d(StoryEditSaver.TAG, "save fail");
    }
}
