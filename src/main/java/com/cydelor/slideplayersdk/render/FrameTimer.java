/*
 * Produces elapsed-time ticks at a fixed interval: a java.util.Timer thread sends message 1 to a
 * Handler, and the handler calls onTick, which reports tickCount × intervalMs to the callback and
 * then increments the count. Ticks are delivered on the looper of the thread that constructed the
 * timer, since the Handler is built there with no explicit looper. Each start must be paired with
 * stop, which cancels the timer and task, drops queued ticks and resets the count to zero.
 */
package com.cydelor.slideplayersdk.render;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The time-stamp counter
 */
public class FrameTimer {
    private Timer timer;
    private TimerTask timerTask;
    private int tickCount;
    /**
     * The tick callback
     */
    private TickCallback callback;
    /**
     * The tick interval
     */
    private int intervalMs = 40;
    private Handler handler;

    /**
     * Constructor
     */
    public FrameTimer() {
        this(40);
    }

    /**
     * Constructor
     */
    public FrameTimer(int intervalMs) {
        // Non-positive values fall back to 40 ms, because Timer.schedule rejects a period of zero
        // or less.
        this.intervalMs = intervalMs > 0 ? intervalMs : 40;
        this.handler = new TickHandler(this);
    }

    private void onTick(Message msg) {
        if (callback != null) {
            // The count is read before it is incremented, so the first tick reports 0; with 40 ms
            // the reports are 0, 40, 80 and so on.
            callback.onTick(tickCount * intervalMs);
        }
        tickCount++;
    }

    public void setCallback(TickCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Start the timer. Be sure to call {@link #stop()} for secondary start
     */
    public void start() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        timer = new Timer();
        // A delay of 0 makes the first tick fire immediately.
        timer.schedule(timerTask, 0, intervalMs);
    }

    /**
     * Stop the timer. Must be called, otherwise, the thread will leak
     */
    public void stop() {
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        timer = null;
        // Reset so that the next start reports from 0 again.
        tickCount = 0;
    }

    private static class TickHandler extends Handler {
        /**
         * Held weakly so that queued tick messages do not keep the FrameTimer alive.
         */
        private WeakReference<FrameTimer> owner;

        TickHandler(FrameTimer timer) {
            owner = new WeakReference<>(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            FrameTimer timer = owner.get();
            if (timer != null) {
                timer.onTick(msg);
            }
        }
    }

    /**
     * The tick callback
     */
    public interface TickCallback {

        void onTick(long ms);
    }
}
