/*
 * Hands out GLRenderThreads: up to capacity core threads, two by default, plus temporary cached
 * threads once every non-null core thread reports ready. acquire creates a core thread while there
 * is room. Otherwise it asks the first non-ready core thread to create a context again, and only
 * then starts a cached thread. Cached threads that stop being ready, and surplus core threads that
 * are not ready, are destroyed on a separate message thread. All list changes happen under one
 * lock.
 */
package com.cydelor.slideplayersdk.controller;

import android.os.Message;

import com.cydelor.codecsdk.base.thread.MessageThread;
import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.slideplayersdk.render.GLRenderThread;

import java.util.ArrayList;
import java.util.List;

class ThreadPool extends PoolBase<GLRenderThread> {

    private final List<GLRenderThread> threads;
    /**
     * Temporary threads, kept only while isReady returns true.
     */
    private final List<GLRenderThread> cachedThreads;
    private final byte[] lock = new byte[0];

    private GLRenderThread.GLRenderListener listener;
    /**
     * Runs GLRenderThread.destroy off the caller's thread, one message at a time.
     */
    private MessageThread releaseHandler;

    public ThreadPool() {
        this(2);
    }

    public ThreadPool(int core) {
        capacity = core;
        threads = new ArrayList<>();
        cachedThreads = new ArrayList<>();
        initReleaseHandler();
    }

    private void initReleaseHandler() {
        releaseHandler = new MessageThread("release-GLHandlerThread");
        releaseHandler.setCallback(new MessageThread.Callback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                Object obj = msg.obj;
                if (obj instanceof GLRenderThread) {
                    GLRenderThread t = (GLRenderThread) obj;
                    LogUtils.d("SPThreadPool", "GLHandlerThread release, which: " + t.hashCode());
                    t.destroy();
                }
            }
        });
    }

    /**
     * Counts ready threads in each list; called only with the lock held.
     */
    private void logStatus(String where) {
        if (DebugUtil.isLogDisabled()) {
            return;
        }
        int coreCount = threads.size();
        int activeCount = 0;
        for (int i = 0; i < coreCount; i ++) {
            GLRenderThread t = threads.get(i);
            if (t!= null && t.isReady()) {
                activeCount++;
            }
        }
        int cacheCount = cachedThreads.size();
        int cacheActiveCount = 0;
        for (int i = 0; i < cacheCount; i ++) {
            GLRenderThread t = cachedThreads.get(i);
            if (t!= null && t.isReady()) {
                cacheActiveCount++;
            }
        }

        LogUtils.i("SPThreadPool", "[Pool-Status][" + where + "] coreCount: "
                + coreCount + ", coreActiveCount: " + activeCount
                + ", cacheCount: " + cacheCount + ", cacheActiveCount: " + cacheActiveCount);
    }

    private void postRelease(GLRenderThread t) {
        Message msg = releaseHandler.obtainMessage();
        msg.obj = t;
        releaseHandler.sendMessage(msg);
    }

    /**
     * E.g. capacity 2 with core threads A ready and B not ready: B gets requestContextCreate and
     * is returned; were both ready, a new cached thread would be returned.
     */
    public GLRenderThread acquire() {
        GLRenderThread thread = null;
        synchronized (lock) {
            // Surplus core threads are moved out first, so the room check below sees at most
            // capacity.
            if (threads.size() > capacity) {
                trimThreads();
            }
            if (threads.size() < capacity) {
                // Each new thread gets the listener held at this moment.
                thread = new GLRenderThread();
                thread.setListener(listener);
                thread.requestContextCreate();
                threads.add(thread);

            } else {
                // find thread and start glctx
                int size = threads.size();
                for (int i = 0; i < size; i++) {
                    GLRenderThread t = threads.get(i);
                    if (t != null) {
                        if (t.isReady()) {
                            continue;
                        }
                        thread = t;
                        thread.requestContextCreate();
                        break;
                    }
                }
                if (thread == null) {
                    // create temporary thread
                    thread = new GLRenderThread();
                    thread.setListener(listener);
                    thread.requestContextCreate();
                    cachedThreads.add(thread);
                }
            }
            // Every acquire also purges cached threads that are not ready at this point.
            trimCachedThreads();
            logStatus("add thread");
        }
        return thread;
    }

    /**
     * Threads created earlier keep the listener they were given.
     */
    public void setListener(GLRenderThread.GLRenderListener listener) {
        this.listener = listener;
    }

    /**
     * The first capacity non-null threads stay core; surplus ready ones join the cache and surplus
     * non-ready ones are destroyed. E.g. capacity 2 and [A, B, C ready, D not ready] leaves core
     * [A, B], caches C and releases D.
     */
    protected void trimThreads() {
        if (threads.size() > capacity) {
            int size = threads.size();
            List<GLRenderThread> cores = new ArrayList<>();
            List<GLRenderThread> caches = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                GLRenderThread t = threads.get(i);
                if (t != null) {
                    if (cores.size() < capacity) {
                        cores.add(t);
                    } else {
                        if (!t.isReady()) {
                            postRelease(t);
                        } else {
                            caches.add(t);
                        }
                    }
                }
            }
            threads.clear();
            if (cores.size() > 0) {
                threads.addAll(cores);
            }
            // Existing cached threads are kept after the surplus ones, and non-ready ones are
            // released.
            size = cachedThreads.size();
            for (int i = 0; i < size; i++) {
                GLRenderThread t = cachedThreads.get(i);
                if (t != null) {
                    if (t.isReady()) {
                        caches.add(t);
                    } else {
                        postRelease(t);
                    }
                }
            }
            cachedThreads.clear();
            if (caches.size() > 0) {
                cachedThreads.addAll(caches);
            }
        }
    }

    /**
     * Keeps ready cached threads in order, posts the rest for destroy and drops null entries.
     */
    protected void trimCachedThreads() {
        List<GLRenderThread> c = new ArrayList<>();
        int size = cachedThreads.size();
        for (int i = 0; i < size; i++) {
            GLRenderThread t = cachedThreads.get(i);
            if (t != null) {
                if (t.isReady()) {
                    c.add(t);
                } else {
                    postRelease(t);
                }
            }
        }
        cachedThreads.clear();
        if (c.size() > 0) {
            cachedThreads.addAll(c);
        }
    }
}
