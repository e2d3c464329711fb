/*
 * Holds one shared EventManager whose five channel slots fall back to no-op implementations, so
 * reading a channel never returns null.
 */
package com.cydelor.baseevent

import com.cydelor.baseevent.impl.NoopAdChannel
import com.cydelor.baseevent.impl.NoopAnalyticsService
import com.cydelor.baseevent.impl.NoopBillingChannel
import com.cydelor.baseevent.impl.NoopEventChannel
import com.cydelor.baseevent.impl.NoopFileChannel

/**
 * @see TokenAnalyticsProvider
 */
class EventManager private constructor() {
    /**
     * The holder object creates the manager once, when it is first accessed, and JVM class
     * initialization makes that creation thread-safe.
     */
    private object SingletonHolder {
        val instance = EventManager()
    }

    companion object {
        val instance: EventManager = SingletonHolder.instance
    }

    /**
     * Assigning null resets the slot: the next read stores and returns a fresh no-op object
     * instead.
     */
    var analyticsService: TokenAnalyticsProvider? = null
        get() {
            if (field == null) field = NoopAnalyticsService()
            return field
        }

    var billingChannel: CallbackAnalyticsProvider? = null
        get() {
            if (field == null) field = NoopBillingChannel()
            return field
        }

    var fileChannel: LoggingAnalyticsProvider? = null
        get() {
            if (field == null) field = NoopFileChannel()
            return field
        }

    var eventChannel: AnalyticsProvider? = null
        get() {
            if (field == null) field = NoopEventChannel()
            return field
        }

    var adChannel: ExtendedAnalyticsProvider? = null
        get() {
            if (field == null) field = NoopAdChannel()
            return field
        }
        /**
         * Only code inside EventManager can replace the ad channel. Outside callers see either the
         * no-op or that instance.
         */
        private set
}
