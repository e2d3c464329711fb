/*
 * Adapts java.util.Observer callbacks into two typed hooks: update checks that the sender is a
 * TaskEvent and routes its state integer to onStart or onFinish.
 */
package com.cydelor.codecsdk.base.event;

import java.util.Observable;
import java.util.Observer;

/**
 * 观察者，统一传入Event
 */
public abstract class EventObserver implements Observer {
    //消费之前的方法进入，这个有可能是在不同的线程回调
    //note:使用时需要注意根据上下线程看是否在其中进行相关的操作（例如是否需要更新UI之类的）
    public abstract void onStart(TaskEvent event);

    //消费之后的方法进入，这个有可能是在不同的线程回调
    public abstract void onFinish(TaskEvent event);

    @Override
    public void update(Observable obv, Object arg) {
        //不是TaskEvent不做相关的处理
        if (obv == null || !(obv instanceof TaskEvent)) {
            return;
        }

        //在这里根据不同的事件状态进行相关事件的处理
        int state = (int) arg;
        // States other than 1 and -1 are ignored.
        if (state == 1) {
            onStart((TaskEvent) obv);
        } else if (state == -1) {
            onFinish((TaskEvent) obv);
        }
    }
}
