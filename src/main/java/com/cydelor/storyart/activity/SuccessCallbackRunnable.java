/*
 * Delivers a finished save's path to the adapter's callback, passing the adapter's progress flag
 * as needDialog.
 */
package com.cydelor.storyart.activity;

class SuccessCallbackRunnable implements Runnable {

    final SaveListenerAdapter outer;
    final String path;

    SuccessCallbackRunnable(SaveListenerAdapter outer, String path) {
        this.outer = outer;
        this.path = path;
    }

    @Override
    public void run() {
        outer.callback.onSuccess(path, outer.showProgress);
    }
}
