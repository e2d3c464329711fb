/*
 * Runs a worker thread that executes posted Runnables one at a time in posting order, making an
 * EGL context current before each one. startWithVersion starts the thread, creates the EglCore and
 * queues its setup as the first task. shutdown queues the EGL release and then stops and joins;
 * the loop runs every queued task before it exits. A separate wait lock lets a caller block in
 * await until wakeUp or stopAndJoin notifies it.
 */
package com.cydelor.opengllib.thread;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.egl.EglCore;

import java.util.ArrayList;

public final class GlRenderThread implements Runnable {

    // Message Queue
    private final Object queueLock = new Object();
    /**
     * Used only for pause and resume signalling; the worker loop never waits on it.
     */
    private final Object waitLock = new Object();
    /**
     * Adds and removes happen under queueLock; the unsynchronized isEmpty check in runLoop only
     * decides whether to sleep.
     */
    private final ArrayList<Runnable> taskQueue = new ArrayList<>();

    private Thread thread;
    /**
     * Volatile so the worker sees the flag set by stopAndJoin on another thread.
     */
    private volatile boolean stopRequested;
    private EglCore eglCore;

    /**
     * Polls instead of waiting: when the queue is empty it sleeps 10 ms, then rechecks under the
     * lock. It exits only when the queue is empty and a stop was requested, so tasks posted before
     * the stop still run.
     */
    private void runLoop() {
        while (true) {
            if (taskQueue.isEmpty()) {
                try {
                    Thread.sleep(10);
                } catch (Throwable throwable) {
                    LogUtils.error("SGLThread-Encode", throwable.toString());
                }
            }

            synchronized (queueLock) {
                if (taskQueue.isEmpty()) {
                    if (stopRequested) {
                        break;
                    }
                    continue;
                }

                // eglCore becomes null once the release task has run; later tasks then run without
                // making a context current.
                if (eglCore != null) {
                    if (!eglCore.makeCurrent()) {
                        LogUtils.error("SGLThread-Encode", "eglMakeCurrent ERROR");
                    }
                }
                // Tasks run in FIFO order while queueLock is held, so post calls from other
                // threads block until the current task finishes.
                Runnable event = taskQueue.remove(0);
                LogUtils.verbose("SGLThread-Encode", "event left count: " + taskQueue.size());
                if (event != null) {
                    LogUtils.error("SGLThread-Encode", "event run");
                    try {
                        // A RuntimeException is logged and the loop goes on; an Error propagates
                        // out of runLoop and ends the thread.
                        event.run();
                    } catch (RuntimeException e) {
                        LogUtils.error("SGLThread-Encode", e.toString());
                    }
                }
            }
        }
    }

    /**
     * eglCore is created on the caller's thread, but setup is queued so that it runs on the worker
     * thread.
     */
    private void initEgl(int version) {
        eglCore = EglCore.create(version);
        post(new Runnable() {
            @Override
            public void run() {
                eglCore.setup();
            }
        });
    }

    /**
     * Release is queued behind pending tasks, so they still run with the context, and it runs on
     * the worker thread.
     */
    private void releaseEgl() {
        if (eglCore != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (null != eglCore) {
                        eglCore.release();
                        eglCore = null;
                    }
                }
            });
        }
    }

    /**
     * The release task is queued before the stop flag is set, so the loop runs it before exiting.
     */
    public void shutdown() {
        releaseContext();
        stopAndJoin();
    }

    public void releaseContext() {
        releaseEgl();
    }

    public void makeCurrent() {
        if (eglCore != null) {
            eglCore.makeCurrent();
        }
    }

    /**
     * Blocks the calling thread, not the worker, until wakeUp or stopAndJoin notifies the wait
     * lock.
     */
    public void pause() {
        await();
    }

    public void wakeUp() {
        LogUtils.debug("SGLThread-Encode", "glRender thread is notify");
        synchronized (waitLock) {
            waitLock.notify();
        }
    }

    public void await() {
        synchronized (waitLock) {
            try {
                LogUtils.debug("SGLThread-Encode", "glRender thread is locked");
                waitLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void startThread() {
        startWithVersion(2);
    }

    /**
     * The thread starts before eglCore exists; it only polls until the setup task is posted.
     */
    public void startWithVersion(int version) {
        thread = new Thread(this);
        thread.start();
        initEgl(version);
    }

    /**
     * Notifies one thread blocked in await so it is not left waiting, then sets the stop flag and
     * joins the worker.
     */
    public void stopAndJoin() {
        synchronized (waitLock) {
            waitLock.notify();
        }
        stopRequested = true;
        try {
            if (thread != null && thread.isAlive()) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The flag and thread are reset so that the same object can be started again.
        stopRequested = false;
        thread = null;
        LogUtils.debug("SGLThread-Encode", "BlockedQueue finish join");
    }

    /**
     * A null task is logged and dropped; an accepted task runs later on the worker, not before
     * this returns.
     */
    public void post(Runnable event) {
        if (event == null) {
            LogUtils.error("SGLThread-Encode", "runnable event is null");
            return;
        }

        synchronized (queueLock) {
            taskQueue.add(event);
            LogUtils.error("SGLThread-Encode", "add a runnable event");
        }
    }

    public void resume() {
        wakeUp();
        LogUtils.debug("SGLThread-Encode", "glRender thread is resumed");
    }

    @Override
    public void run() {
        try {
            runLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
