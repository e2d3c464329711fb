package com.cydelor.baseevent.impl

import android.app.Application
import android.content.Context
import com.cydelor.baseevent.AnalyticsProvider
import com.cydelor.baseevent.CallbackAnalyticsProvider
import com.cydelor.baseevent.ExtendedAnalyticsProvider
import com.cydelor.baseevent.LoggingAnalyticsProvider
import com.cydelor.baseevent.TokenAnalyticsProvider
import com.cydelor.baseevent.tracking.PurchaseEventInfo

/**
 * The channels EventManager hands out while no provider is registered in a slot: every call does
 * nothing.
 */
open class NoopEventChannel : AnalyticsProvider {
    override fun initSdk(context: Context?) = Unit

    /**
     * Reports false, so callers see that no provider was initialised.
     */
    override fun initWithApplication(application: Application): Boolean = false

    override fun setTrackingEnabled(enabled: Boolean?) = Unit

    override fun setUserId(context: Context?, userId: String?) = Unit

    override fun registerCallback(context: Context, eventInfo: PurchaseEventInfo) = Unit

    override fun startSession(context: Context?) = Unit

    override fun stopSession(context: Context?) = Unit

    override fun logEvent(context: Context?, eventName: String?, eventParams: Map<String, String>?) = Unit
}

/**
 * Needs no body: ExtendedAnalyticsProvider adds nothing beyond what NoopEventChannel already
 * stubs.
 */
class NoopAdChannel : NoopEventChannel(), ExtendedAnalyticsProvider

/**
 * Each subclass adds only its slot's extra report call, and that call also does nothing.
 */
class NoopAnalyticsService : NoopEventChannel(), TokenAnalyticsProvider {
    override fun reportToken(tokenId: String) = Unit
}

class NoopBillingChannel : NoopEventChannel(), CallbackAnalyticsProvider {
    override fun reportCallbackId(callbackId: String) = Unit
}

class NoopFileChannel : NoopEventChannel(), LoggingAnalyticsProvider {
    override fun reportLogId(logId: String) = Unit
}
