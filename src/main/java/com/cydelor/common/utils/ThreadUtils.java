/*
 * Schedules work on the main looper, on one lazily started HandlerThread, and on a bounded thread
 * pool. Delayed pool work first waits on the HandlerThread's Handler and is then handed to the
 * pool, so it still runs on a pool thread. Outside debug mode, main-thread posts are wrapped for
 * timing and tracked in pendingRunnables until they run. The dp/px and screen-size helpers share
 * no state with the rest.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.WindowManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "lanrovo_sub_thread#" + threadCount.getAndIncrement());
        }
    };
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps CPU_COUNT - 1 into the range 2..4: 8 cores give 4, and 2 cores give 2.
     */
    private static int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 cores this is 17. Threads above the core size start only when the 512-slot queue is
     * full, and idle ones end after 1 second.
     */
    private static final int MAX_POOL_SIZE = 2 * CPU_COUNT + 1;
    private static int QUEUE_CAPACITY = 512;
    private static Handler mainHandler;
    private static HandlerThread workThread;
    private static Handler subHandler;
    /**
     * Static fields initialise in textual order. This line must stay after QUEUE_CAPACITY, or the
     * capacity would be 0, which the queue constructor rejects. It must also stay before executor,
     * or the pool would get a null queue.
     */
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(QUEUE_CAPACITY);
    private static Executor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAX_POOL_SIZE,
            1, TimeUnit.SECONDS, workQueue,
            threadFactory);
    /**
     * Synchronized because entries are put on the posting thread and removed on the main thread.
     * Posting the same runnable twice replaces the first wrapper in the map.
     */
    private static Map<Runnable, Runnable> pendingRunnables = Collections.synchronizedMap(new HashMap<Runnable, Runnable>());

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 is 27.5 + 0.5, so 28 px.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public static Thread getMainThread() {
        return Looper.getMainLooper().getThread();
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * getLooper on the just-started HandlerThread waits until its looper exists before the Handler
     * is built.
     */
    public static synchronized Handler getSubHandler() {
        if (subHandler == null) {
            subHandler = new Handler(getSubThread().getLooper());
        }

        return subHandler;
    }

    public static synchronized HandlerThread getSubThread() {
        if (workThread == null) {
            workThread = new HandlerThread("lanrovo_sub_thread");
            workThread.start();
        }

        return workThread;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == getMainThread();
    }

    /**
     * Creates and starts the HandlerThread if it does not exist yet.
     */
    public static boolean isSubThread() {
        return Thread.currentThread() == getSubThread();
    }

    public static boolean postToMain(Runnable runnable) {
        return postToMainDelayed(runnable, 0L);
    }

    public static boolean postToMainDelayed(final Runnable runnable, long delay) {
        if (DebugUtil.isDebugMode()) {
            return getMainHandler().postDelayed(runnable, delay);
        } else {
            // Wraps the task to log main-thread work that takes longer than 50 ms
            Runnable r = new Runnable() {
                public void run() {
                    long startTime = System.currentTimeMillis();
                    runnable.run();
                    ThreadUtils.pendingRunnables.remove(runnable);
                    long dur = System.currentTimeMillis() - startTime;
                    if (dur > 50L) {
                        LogUtils.d("\u8017\u65f6", "\u4e3b\u7ebf\u7a0b\u4efb\u52a1\u8017\u65f6:" + dur + "  in " + runnable);
                    }

                }
            };
            pendingRunnables.put(runnable, r);
            return getMainHandler().postDelayed(r, delay);
        }
    }

    public static boolean postToPool(Runnable runnable) {
        return postToPoolDelayed(runnable, 0L);
    }

    /**
     * A zero delay executes at once and reports true. Any other delay parks a forwarding runnable
     * on the HandlerThread and returns the result of postDelayed.
     */
    public static boolean postToPoolDelayed(final Runnable runnable, long delay) {
        if (delay == 0L) {
            executor.execute(runnable);
            return true;
        } else {
            Runnable r = new Runnable() {
                public void run() {
                    ThreadUtils.executor.execute(runnable);
                }
            };
            return getSubHandler().postDelayed(r, delay);
        }
    }

    public static int px2dp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * On the main thread the action finishes before this returns; on any other thread it is only
     * queued.
     */
    public static void runOnMainThread(Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            postToMain(action);
        }

    }

    /**
     * Only the HandlerThread counts as the sub thread here. From a pool thread or any other
     * thread, the action goes to the pool rather than running inline.
     */
    public static void runOnSubThread(final Runnable action) {
        if (isSubThread()) {
            action.run();
        } else {
            postToPool(action);
        }
    }
}
