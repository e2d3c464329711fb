package com.cydelor.codecsdk.base.task;

import android.content.Context;

/**
 * A task whose job is run(); destroy frees what it holds.
 */
public abstract class BaseTask extends CancellableTask {

    public BaseTask(Context context) {
        super(context);
    }

    @Override
    public void work() {
        // work delegates to run, so subclasses put their job in run.
        run();
    }

    public abstract void destroy();
}
