/*
 * Runs analytics work for each channel held by EventManager. Lifecycle calls, log settings and
 * subscriptions are forwarded at once on the caller's thread. Event tracking is split into one
 * task per selected channel on a shared, bounded thread pool. The pool is built once, when the
 * companion object initializes, and execute is the only path into it. Because the EventManager
 * getters fill in no-op channels, every channel check finds an object to call.
 */
package com.cydelor.baseevent

import android.app.Activity
import android.content.Context
import com.cydelor.baseevent.tracking.PurchaseEventInfo
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class EventExecutor {
    companion object {
        /**
         * Bounds the pending-task queue. Once 1024 tasks are waiting and every thread is busy, new
         * tasks are dropped.
         */
        private val THREAD_WORK_QUEUE_CAPACITY = 1024
        private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
        /**
         * Clamps cores minus one into the range 2..4: 8 cores give min(7,4)=4, and 2 cores give
         * min(1,4)=1, raised to 2.
         */
        private val CORE_POOL_SIZE = Math.max(2, Math.min(NUMBER_OF_CORES - 1, 4))
        /**
         * For example, 8 cores give 17 threads. ThreadPoolExecutor only adds threads beyond the
         * core size after the queue is full.
         */
        private val MAX_POOL_SIZE = NUMBER_OF_CORES * 2 + 1
        private var workQueue: BlockingQueue<Runnable>? = null
        /**
         * Numbers worker threads from 1, naming them "async_task_event #1", "async_task_event #2"
         * and so on. The AtomicInteger keeps the numbers unique when threads are created
         * concurrently.
         */
        private val threadFactory: ThreadFactory = object : ThreadFactory {
            private val threadCounter: AtomicInteger = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "async_task_event #" + threadCounter.getAndIncrement())
            }
        }
        private var executor: Executor? = null

        /**
         * Runs once when the companion object initializes, so executor exists before execute can
         * be called.
         */
        init {
            if (executor == null) {
                synchronized(ThreadPoolExecutor::class.java) {
                    workQueue = LinkedBlockingQueue(THREAD_WORK_QUEUE_CAPACITY)
                    // Threads above the core size exit after 1 second idle. DiscardPolicy drops
                    // rejected tasks without an exception, so a saturated pool loses events
                    // without any error.
                    executor = ThreadPoolExecutor(
                        CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
                        workQueue, threadFactory, ThreadPoolExecutor.DiscardPolicy()
                    )
                }
            }
        }

        /**
         * Activity的生命周期触发
         */
        fun onActivityPaused(activity: Activity) {
            // Runs synchronously on the caller's thread, pausing channels in a fixed order, from
            // the event channel through to the analytics service.
            if (EventManager.instance.eventChannel != null) {
                EventManager.instance.eventChannel!!.onPause(activity)
            }
            if (EventManager.instance.adChannel != null) {
                EventManager.instance.adChannel!!.onPause(activity)
            }
            if (EventManager.instance.fileChannel != null) {
                EventManager.instance.fileChannel!!.onPause(activity)
            }
            if (EventManager.instance.billingChannel != null) {
                EventManager.instance.billingChannel!!.onPause(activity)
            }
            if (EventManager.instance.analyticsService != null) {
                EventManager.instance.analyticsService!!.onPause(activity)
            }
        }

        fun onActivityResumed(activity: Activity) {
            if (EventManager.instance.eventChannel != null) {
                EventManager.instance.eventChannel!!.onResume(activity)
            }
            if (EventManager.instance.adChannel != null) {
                EventManager.instance.adChannel!!.onResume(activity)
            }

            if (EventManager.instance.fileChannel != null) {
                EventManager.instance.fileChannel!!.onResume(activity)
            }

            if (EventManager.instance.billingChannel != null) {
                EventManager.instance.billingChannel!!.onResume(activity)
            }

            if (EventManager.instance.analyticsService != null) {
                EventManager.instance.analyticsService!!.onResume(activity)
            }
        }

        /**
         * Calls init on every channel each time an activity starts, so a channel may receive init
         * more than once.
         */
        fun onActivityStarted(activity: Activity) {
            if (EventManager.instance.eventChannel != null) {
                EventManager.instance.eventChannel!!.init(activity)
            }
            if (EventManager.instance.adChannel != null) {
                EventManager.instance.adChannel!!.init(activity)
            }
            if (EventManager.instance.fileChannel != null) {
                EventManager.instance.fileChannel!!.init(activity)
            }
            if (EventManager.instance.billingChannel != null) {
                EventManager.instance.billingChannel!!.init(activity)
            }
            if (EventManager.instance.analyticsService != null) {
                EventManager.instance.analyticsService!!.init(activity)
            }
        }

        /**
         * Sends a parameterized event to each channel whose flag is true, each as its own pool
         * task. The channels run concurrently, in no guaranteed order.
         */
        fun dispatchEventWithParams(
            context: Context?,
            eventName: String?,
            params: MutableMap<String, String>,
            dispatchToEvent: Boolean, dispatchToAd: Boolean,
            dispatchToFile: Boolean, dispatchToBilling: Boolean,
            dispatchToAnalytics: Boolean
        ) {
            // Entries with a null key or value, which Java callers can pass, are removed from the
            // caller's own map in place.
            val iterator = params.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                // This filtering must come first, because ConcurrentHashMap throws
                // NullPointerException on null keys or values.
                if (entry.key == null || entry.value == null) {
                    iterator.remove()
                }
            }
            // One snapshot is shared by every task, so later changes to the caller's map do not
            // reach the tasks, and concurrent reads stay safe.
            val concurrentValues = ConcurrentHashMap(params)
            // Tracking events

            if (EventManager.instance.eventChannel != null && dispatchToEvent) {
                // The task reads eventChannel again when it runs, so it uses whatever channel is
                // registered at that moment, not at dispatch time.
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.eventChannel!!.trackEvent(
                            context,
                            eventName,
                            concurrentValues
                        )
                    }
                })
            }

            if (EventManager.instance.adChannel != null && dispatchToAd) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.adChannel!!.trackEvent(
                            context,
                            eventName,
                            concurrentValues
                        )
                    }
                })
            }

            if (EventManager.instance.fileChannel != null && dispatchToFile) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.fileChannel!!.trackEvent(
                            context,
                            eventName,
                            concurrentValues
                        )
                    }
                })
            }

            // Analytics is queued before billing here, unlike dispatchEvent. Since tasks run
            // concurrently, neither order is guaranteed at run time.
            if (EventManager.instance.analyticsService != null && dispatchToAnalytics) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.analyticsService!!.trackEvent(
                            context,
                            eventName,
                            concurrentValues
                        )
                    }
                })
            }

            if (EventManager.instance.billingChannel != null && dispatchToBilling) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.billingChannel!!.trackEvent(
                            context,
                            eventName,
                            concurrentValues
                        )
                    }
                })
            }
        }

        /**
         * The parameterless version: queues one logEvent task per selected channel. The context
         * and event name may be null and are passed through unchanged.
         */
        fun dispatchEvent(
            context: Context?,
            eventName: String?,
            dispatchToEvent: Boolean, dispatchToAd: Boolean,
            dispatchToFile: Boolean, dispatchToBilling: Boolean,
            dispatchToAnalytics: Boolean
        ) {
            if (EventManager.instance.eventChannel != null && dispatchToEvent) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.eventChannel!!.logEvent(context, eventName)
                    }
                })
            }

            if (EventManager.instance.adChannel != null && dispatchToAd) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.adChannel!!.logEvent(context, eventName)
                    }
                })
            }

            if (EventManager.instance.fileChannel != null && dispatchToFile) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.fileChannel!!.logEvent(context, eventName)
                    }
                })
            }

            if (EventManager.instance.billingChannel != null && dispatchToBilling) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.billingChannel!!.logEvent(context, eventName)
                    }
                })
            }

            if (EventManager.instance.analyticsService != null && dispatchToAnalytics) {
                execute(object : Runnable {
                    override fun run() {
                        EventManager.instance.analyticsService!!.logEvent(context, eventName)
                    }
                })
            }
        }

        /**
         * Applied synchronously to every channel, and a null value is passed through as is.
         */
        fun setLogEnabled(enabled: Boolean?) {
            if (EventManager.instance.eventChannel != null) {
                EventManager.instance.eventChannel!!.setLogEnabled(enabled)
            }
            if (EventManager.instance.adChannel != null) {
                EventManager.instance.adChannel!!.setLogEnabled(enabled)
            }
            if (EventManager.instance.fileChannel != null) {
                EventManager.instance.fileChannel!!.setLogEnabled(enabled)
            }
            if (EventManager.instance.billingChannel != null) {
                EventManager.instance.billingChannel!!.setLogEnabled(enabled)
            }
            if (EventManager.instance.analyticsService != null) {
                EventManager.instance.analyticsService!!.setLogEnabled(enabled)
            }
        }

        /**
         * Sends the event to all five channels.
         */
        fun trackEvent(context: Context?, eventName: String?) {
            dispatchEvent(
                context,
                eventName,
                dispatchToEvent = true,
                dispatchToAd = true,
                dispatchToFile = true,
                dispatchToBilling = true,
                dispatchToAnalytics = true
            )
        }

        /**
         * Sends the event to all five channels. The caller's map may lose its null entries along
         * the way.
         */
        fun trackEventWithParams(
            context: Context?, eventName: String?,
            params: MutableMap<String, String>
        ) {
            dispatchEventWithParams(
                context,
                eventName,
                params,
                dispatchToEvent = true,
                dispatchToAd = true,
                dispatchToFile = true,
                dispatchToBilling = true,
                dispatchToAnalytics = true
            )
        }

        /**
         * executor is set by the companion's init block, so the !! holds once the class is loaded.
         * A task may still be dropped silently when the pool is saturated.
         */
        fun execute(r: Runnable) {
            val pool: Executor = executor!!
            pool.execute(r)
        }

        /**
         * Runs synchronously, billing first and then analytics, so a slow channel blocks the
         * caller.
         */
        fun trackSubscription(context: Context, billingBean: PurchaseEventInfo, callback: EventCallback?) {
            if (EventManager.instance.billingChannel != null) {
                EventManager.instance.billingChannel!!.trackSubscription(context, billingBean)
            }

            if (EventManager.instance.analyticsService != null) {
                EventManager.instance.analyticsService!!.trackSubscription(context, billingBean)
            }
        }
    }
}
