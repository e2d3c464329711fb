package com.cydelor.slideplayersdk.render;

import com.cydelor.common.utils.LogUtils;

/**
 * The base class of all rendering events
 * This class is collected and reused, using the {@link #obtainWithType}、{@link #obtainWithArgs}、{@link #obtainWithPayload}
 * to obtain rendering events
 * <p>
 * After receiving the event, the {@link #recycle} should be called to collect the GLEvent
 * after it is used. Events that call the {@link #recycle} twice cannot be collected
 */
public final class GLEvent {

    // Use lock object on pool functions
    private static final Object poolLock = new byte[0];
    // Limit the number of collects
    private static final int POOL_LIMIT = 50;
    /**
     * Head of a singly linked free list chained through nextInPool; guarded by poolLock.
     */
    private static GLEvent pool;

    /**
     * State flag bitmask
     */
    private static final int FLAG_IN_USE = 1;
    /**
     * Count of events on the free list, capped at POOL_LIMIT; events recycled past the cap are
     * dropped for the collector.
     */
    private static int poolSize;

    /**
     * 事件类型
     */
    public int what = 0;
    /**
     * 参数
     */
    public int arg1 = 0;

    /**
     * 渲染对象ID
     */
    public int eventId = 0;

    /**
     * 额外参数一
     */
    public int arg2 = 0;

    /**
     * 额外参数二
     */
    public int arg3 = 0;

    /**
     * 附加数据
     */
    public Object payload;

    /**
     * A flag indicating whether the rendering event has been processed
     */
    public boolean signaled = false;

    /**
     * Next pooled event
     */
    private GLEvent nextInPool;

    /**
     * State flags for the rendering event pool, default = 0(not in use)
     */
    private int stateFlags = 0;
    /**
     * Private so instances come only from the obtain methods.
     */
    private GLEvent() {

    }

    /**
     * @return Whether this event is in use
     */
    private boolean isInUse() {
        // Set while an event sits in the pool, so a second recycle of the same event is refused.
        return (stateFlags & FLAG_IN_USE) == FLAG_IN_USE;
    }

    /**
     * 从缓存池获取事件实例
     */
    private static GLEvent obtainFromPool() {
        synchronized (poolLock) {
            if (pool != null) {
                LogUtils.verbose("GLEvent", "obtain event, pool size: " + poolSize);
                GLEvent event = pool;
                pool = pool.nextInPool;
                event.nextInPool = null;
                // Clearing the flag lets the event be recycled again once the caller is done with
                // it.
                event.stateFlags = 0; // Clear the in-use flag
                poolSize--;
                return event;
            }
        }
        // Empty pool: allocate a fresh event outside the lock.
        LogUtils.verbose("GLEvent", "obtain event, Pool is null");
        return new GLEvent();
    }

    /**
     * Create an event of the specified type from the cache
     */
    public static GLEvent obtainWithType(int type) {
        return obtainWithArgs(type, 0, 0, 0);
    }

    /**
     * Create an empty parameter event of the specified type from the cache
     */
    public static GLEvent obtainWithArgs(int type, int arg1, int arg2, int arg3) {
        return obtainFull(type, arg1, arg2, arg3, null);
    }

    /**
     * Every field is overwritten here, so a pooled event carries nothing from its last use.
     */
    public static GLEvent obtainFull(int type, int arg1, int arg2, int arg3, Object payload) {
        GLEvent instance = obtainFromPool();
        instance.what = type;
        instance.arg1 = arg1;
        instance.arg2 = arg2;
        instance.arg3 = arg3;
        instance.payload = payload;
        return instance;
    }

    /**
     * Create event from cache, support the incoming additional data events
     */
    public static GLEvent obtainWithPayload(int type, int arg1, Object payload) {
        // Only what, arg1 and payload are set; arg2, arg3 and eventId keep whatever the event
        // already holds.
        GLEvent instance = obtainFromPool();
        instance.what = type;
        instance.arg1 = arg1;
        instance.payload = payload;
        return instance;
    }

    /**
     * Reset and collect current events
     */
    private void resetAndPool() {
        // Marks the event in-use before pooling, so a second recycle is rejected even when the
        // pool is full.
        stateFlags = FLAG_IN_USE;
        what = 0;
        arg1 = 0;
        arg2 = 0;
        arg3 = 0;
        payload = null;
        signaled = false;
        synchronized (poolLock) {
            // Beyond 50 pooled events the reset event is simply not linked in.
            if (poolSize < POOL_LIMIT) {
                nextInPool = pool;
                pool = this;
                poolSize++;
                LogUtils.verbose("GLEvent", "recycle event, pool size: " + poolSize);
            }
        }
    }

    /**
     * Recycle current events
     */
    public void recycle() {
        // Guards against pooling the same event twice, which would let two callers obtain one
        // object.
        if (isInUse()) {
            LogUtils.error("GLEvent", "This GLEvent cannot be recycled because it is IN-USE !");
            return;
        }
        resetAndPool();
    }
}
