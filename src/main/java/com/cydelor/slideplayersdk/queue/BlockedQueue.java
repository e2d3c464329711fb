/*
 * Runs posted Runnables one at a time on a worker thread that the constructor starts. The worker
 * polls a shared list every 15 ms and runs the head while holding the lock, so a post waits until
 * the current event has finished. pause drains the list first and then sets paused, so the worker
 * parks in wait on its next pass until resume or prepare wakes it. prepare sets finished, wakes
 * the worker and joins it; the worker exits only once the list is empty. release starts at most
 * one helper thread, whose only job is to clear lockPending under the lock.
 */
package com.cydelor.slideplayersdk.queue;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.playback.PlaybackHost;

import java.util.ArrayList;

/**
 * 等待阻塞事件队列
 */
@Deprecated
public final class BlockedQueue implements Runnable, PlaybackHost {

    private static final String TAG = "BlockedQueue";

    /**
     * Zero-length array used only as the monitor for events, waiting and lockPending, and for wait
     * and notify.
     */
    private final byte[] lock = new byte[0];

    /** 锁是否需要初始化 */
    private boolean lockPending = true;
    private ArrayList<Runnable> events = new ArrayList<>();
    private boolean paused;
    private boolean flushing;
    private boolean waiting;
    private Thread workerThread;

    /** 初始化锁的子线程 */
    private Thread lockInitThread;

    /** 为 true 表示播放器已结束 */
    private boolean finished;

    public BlockedQueue() {
        // The worker starts at once, so events posted right after construction run without any
        // other call.
        workerThread = new Thread(this, "BlockedQueue-" + this.hashCode());
        workerThread.start();
    }

    /**
     * Notifies only if the worker marked itself waiting, then clears the flag, so extra calls do
     * nothing until the worker waits again.
     */
    private void wakeWaiter() {
        synchronized (lock) {
            if (waiting) {
                lock.notifyAll();
                waiting = false;
            }
        }
    }

    private void processEvents() {
        while (true) {
            try {
                // Each pass sleeps 15 ms, so at most one event runs per pass; ten queued events
                // take at least 150 ms.
                Thread.sleep(15);
            } catch (Throwable error) {
                LogUtils.e(TAG, error.toString());
            }

            synchronized (lock) {
                if (paused) {
                    // paused is cleared before waiting, so one pause parks the worker once;
                    // resume, pause or prepare wakes it through wakeWaiter.
                    paused = false;

                    try {
                        LogUtils.info(TAG, "BlockedQueue is paused，self: " + this.hashCode());
                        waiting = true;
                        lock.wait();
                    } catch (InterruptedException e) {
                        LogUtils.e(TAG, e.toString());
                        e.printStackTrace();
                    }
                }

                // With an empty list the worker exits only after prepare has set finished;
                // otherwise it loops back to sleep.
                if (events.isEmpty()) {
                    if (finished) {
                        // 没有待播放的事件队列，并且已经 prepare ，则播放结束
                        break;
                    }

                    continue;
                }

                // Exceptions thrown by the event are caught, so one failing event does not stop
                // the worker.
                Runnable runnable = events.get(0);

                if (runnable != null) {
                    LogUtils.verbose(TAG, "run event");

                    try {
                        runnable.run();
                    } catch (Throwable error) {
                        error.printStackTrace();
                    }
                }

                // Removal is by object, so it takes out the first matching entry, the head that
                // was just run.
                events.remove(runnable);
            }
        }
    }

    /**
     * 初始化锁，子线程操作
     */
    private void initLockAsync() {
        // 如果创建过，直接返回
        if (lockInitThread != null) {
            return;
        }
        // Once this thread clears lockPending, post always takes its second branch; both branches
        // add under the lock.
        lockInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                LogUtils.e(TAG, "init lock start");
                synchronized (lock) {
                    lockPending = false;
                }
                LogUtils.e(TAG, "init lock end, cost time: " + (System.currentTimeMillis() - start));
            }
        });
        lockInitThread.start();
    }

    @Override
    public void prepare() {
        // finished is set before the wake, so the worker still runs every queued event and then
        // leaves its loop.
        paused = false;
        finished = true;
        wakeWaiter();

        // 等待运行中的线程结束
        try {
            // 结束播放子线程
            if (workerThread != null && workerThread.isAlive()) {
                // Blocks the caller until the worker has emptied the list and exited.
                workerThread.join();
                workerThread = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // 结束锁初始化子线程
            if (lockInitThread != null && lockInitThread.isAlive()) {
                lockInitThread.join();
                lockInitThread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtils.info(TAG, "BlockedQueue finish join，self: " + this.hashCode());
    }

    @Override
    public void post(Runnable runnable) {
        if (runnable == null) {
            LogUtils.e(TAG, "runnable event is null");
            return;
        }

        // While drain is waiting, new posts are dropped without being queued.
        if (flushing) {
            return;
        }

        // 队列为空，同时锁还未被初始化
        if (events.isEmpty() && lockPending) {
            synchronized (lock) {
                events.add(runnable);
            }
            LogUtils.e(TAG, "add a runnable event without lock，self: " + this.hashCode());
        } else {
            synchronized (lock) {
                events.add(runnable);
                LogUtils.e(TAG, "add a runnable event with lock，self: " + this.hashCode());
            }
        }
    }

    @Override
    public void release() {
        // 在子线程里去初始化锁
        if (lockPending) {
            initLockAsync();
        }
    }

    /**
     * 等事件全部被执行
     */
    public void drain() {
        // Reads the field once into a local, since prepare sets workerThread to null.
        Thread worker = workerThread;
        if (worker != null && worker.isAlive()) {
            LogUtils.verbose(TAG, "start wait,queue size: " + events.size());
            flushing = true;
            wakeWaiter();

            // Spins on the caller's thread until the worker has removed every event.
            while (events.size() > 0) {
                LogUtils.verbose(TAG, "left event count:" + events.size());
            }

            flushing = false;
        }
    }

    @Override
    public void pause() {
        // Wakes a worker parked by an earlier pause so that drain can empty the list.
        wakeWaiter();

        // 确保所有事件都被执行
        drain();

        // Set after drain, so the worker parks only once every event posted before the pause has
        // run.
        paused = true;
    }

    @Override
    public void resume() {
        // Clearing paused before the wake also cancels a pause the worker has not yet reached.
        paused = false;
        wakeWaiter();
        LogUtils.info(TAG, "BlockedQueue is resumed，self: " + this.hashCode());
    }

    @Override
    public void run() {
        try {
            processEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
