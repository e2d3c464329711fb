/*
 * Connects the Adjust SDK to the event system as its token-based analytics service. start puts an
 * instance into EventManager, stores the app token on it, then asks it to initialize.
 * initWithApplication builds a production AdjustConfig from that token, attaches listeners that
 * log results and save attribution to AttributionStore, starts Adjust and registers lifecycle
 * callbacks. config is shared state, so setTrackingEnabled only works after initWithApplication
 * has built it. registerCallback turns a purchase record into an Adjust revenue event with a
 * floored price.
 */
package com.cydelor.adjust

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.adjust.sdk.AdjustSessionFailure
import com.adjust.sdk.AdjustSessionSuccess
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import com.adjust.sdk.OnEventTrackingFailedListener
import com.adjust.sdk.OnEventTrackingSucceededListener
import com.adjust.sdk.OnSessionTrackingFailedListener
import com.adjust.sdk.OnSessionTrackingSucceededListener
import com.cydelor.baseevent.EventManager
import com.cydelor.baseevent.TokenAnalyticsProvider
import com.cydelor.baseevent.storage.AttributionStore
import com.cydelor.baseevent.tracking.AttributionInfo
import com.cydelor.baseevent.tracking.PurchaseEventInfo
import com.cydelor.common.utils.LogUtils
import com.cydelor.storagesdk.StorageManager
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.Locale

class AdjustAnalytics private constructor() : TokenAnalyticsProvider {

    companion object {
        /**
         * The order matters: reportToken must store the token before initialization, because
         * initWithApplication passes appToken into the AdjustConfig constructor.
         */
        fun start(application: Application, appToken: String) {
            // Initialize and configure Adjust
            EventManager.instance.analyticsService = AdjustAnalytics()
            // The analyticsService getter only swaps in a no-op when the field is null, so right
            // after the assignment above it returns this AdjustAnalytics and the !! holds.
            EventManager.instance.analyticsService!!.reportToken(appToken)
            EventManager.instance.analyticsService!!.initialize(application)
        }
    }

    /**
     * Set by reportToken and read only when initWithApplication builds the config.
     */
    private var appToken: String? = null
    /**
     * Stays null until initWithApplication runs, so setTrackingEnabled throws if it is called
     * earlier.
     */
    private var config: AdjustConfig? = null
    /**
     * If a listener is set, it receives every attribution change, including an empty
     * AttributionInfo when Adjust reports null.
     */
    private var attributionListener: ((AttributionInfo) -> Unit)? = null
    private val logTag = "AdjustStat"

    /**
     * Cuts a price down to at most three decimals instead of rounding it, and returns it as a
     * Double.
     */
    private fun formatPrice(value: Double): Double {
        val otherSymbols = DecimalFormatSymbols(Locale.US)
        otherSymbols.decimalSeparator = '.'

        val df = DecimalFormat("#0.###", otherSymbols)
        // applyPattern replaces the "#0.###" pattern given above, so output always has three
        // decimals, and FLOOR truncates toward negative infinity: 2.34567 becomes "2.345", and
        // -1.2341 becomes "-1.235".
        df.applyPattern("0.000")
        df.roundingMode = RoundingMode.FLOOR
        val formatStr = df.format(value)
        LogUtils.d("formatPrice", formatStr)
        return formatStr.toDouble()
    }

    private fun registerLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(AdjustActivityCallbacks())
    }

    override fun logEvent(context: Context?, eventId: String?, eventValues: Map<String, String>?) {
    }

    override fun initSdk(context: Context?) {
    }

    /**
     * Reapplies the log level and then passes the same config to Adjust.onCreate again. A null
     * enabled throws at the !!.
     */
    override fun setTrackingEnabled(enabled: Boolean?) {
        // VERBOSE when enabled, otherwise SUPRESS, the constant as the Adjust SDK spells it.
        config!!.setLogLevel(if (enabled!!) LogLevel.VERBOSE else LogLevel.SUPRESS)
        Adjust.onCreate(config)
    }

    override fun setUserId(context: Context?, eventName: String?) {
    }

    override fun startSession(context: Context?) {
    }

    override fun stopSession(context: Context?) {
    }

    /**
     * Always returns true. Any exception raised during setup reaches the caller instead.
     */
    override fun initWithApplication(context: Application): Boolean {
        // Initializes storage with the application, then reads the app_data entry, passing a
        // default map whose adjust_attribution key is empty.
        StorageManager.initialize(context)
        val storage = StorageManager.getStorage("app_data")
        storage.getValue("app_data", HashMap<String, String>()
                                                .apply { put("adjust_attribution", "") })

        // Always production, so events from debug builds also go to the live Adjust environment.
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
        config = AdjustConfig(context.applicationContext, appToken, environment)
        // Logging starts suppressed, and setTrackingEnabled can raise it to VERBOSE later.
        config!!.setLogLevel(LogLevel.SUPRESS)

        // These four tracking listeners only write a fixed message and do not read the success or
        // failure payload.
        config!!.setOnEventTrackingSucceededListener(object : OnEventTrackingSucceededListener {
            override fun onFinishedEventTrackingSucceeded(success: AdjustEventSuccess?) {
                LogUtils.i(logTag, "Adjust: TrackingSucceeded: ")
            }
        })

        config!!.setOnEventTrackingFailedListener(object : OnEventTrackingFailedListener {
            override fun onFinishedEventTrackingFailed(failure: AdjustEventFailure?) {
                LogUtils.i(logTag, "Adjust: TrackingFailed: ")
            }
        })

        config!!.setOnSessionTrackingSucceededListener(object : OnSessionTrackingSucceededListener {
            override fun onFinishedSessionTrackingSucceeded(success: AdjustSessionSuccess?) {
                LogUtils.i(logTag, "Adjust: SessionTrackingSucceeded: ")
            }
        })

        config!!.setOnSessionTrackingFailedListener(object : OnSessionTrackingFailedListener {
            override fun onFinishedSessionTrackingFailed(failure: AdjustSessionFailure?) {
                LogUtils.i(logTag, "Adjust: SessionTrackingFailed: ")
            }

        })

        // Copies Adjust's attribution into the library's AttributionInfo, saves it and passes it
        // on.
        config!!.setOnAttributionChangedListener(object : OnAttributionChangedListener {
            override fun onAttributionChanged(attribution: AdjustAttribution?) {
                val attributionInfo = AttributionInfo()
                // Only a non-null attribution is copied and saved. On null, nothing is stored, but
                // the empty info still reaches the listener below.
                attribution?.let { adjustAttribution ->
                    attributionInfo.setAdgroup(adjustAttribution.adgroup)
                    attributionInfo.setAdid(adjustAttribution.adid)
                    attributionInfo.setCampaign(adjustAttribution.campaign)
                    attributionInfo.setClickLabel(adjustAttribution.clickLabel)
                    attributionInfo.setCreative(adjustAttribution.creative)
                    attributionInfo.setNetwork(adjustAttribution.network)
                    attributionInfo.setTrackerName(adjustAttribution.trackerName)
                    attributionInfo.setTrackerToken(adjustAttribution.trackerToken)

                    // Saved with the Application captured from initWithApplication, so the
                    // callback does not depend on any activity.
                    AttributionStore.getInstance().save(context, attributionInfo)
                    LogUtils.i(logTag, "Adjust: OnAttributionChanged: $attributionInfo")
                }

                attributionListener?.let { listener ->
                    listener.invoke(attributionInfo)
                }
            }
        })
        // Adjust starts only after every listener is attached, so the first callbacks already
        // reach them.
        Adjust.onCreate(config)
        // After this call, each activity resume or pause also reaches Adjust.onResume or
        // Adjust.onPause.
        registerLifecycleCallbacks(context)
        return true
    }

    override fun reportToken(apptoken: String) {
        this.appToken = apptoken
    }

    /**
     * Builds one Adjust event from a purchase record and sends it straight away on the calling
     * thread.
     */
    override fun registerCallback(context: Context, billingBean: PurchaseEventInfo) {
        // Tracking analytics events
        val adjustEvent = AdjustEvent(billingBean.adjustEventToken)
        // A null afRevenue throws here, before any event is sent.
        val revenue = billingBean.afRevenue!!
        // The revenue sent is floored to three decimals by formatPrice, e.g. 9.9999 is sent as
        // 9.999 in eventCurrency.
        adjustEvent.setRevenue(formatPrice(revenue.toDouble()), billingBean.eventCurrency)
        // The product id is used as the order id, so purchases of the same product share one order
        // id.
        adjustEvent.setOrderId(billingBean.productId)
        adjustEvent.addPartnerParameter("af_content_type", billingBean.afContentType)
        Adjust.trackEvent(adjustEvent)
        // The log shows the raw revenue, not the floored value actually sent.
        LogUtils.d(logTag, "sendSubscribeInfo, EventToken：" + billingBean.adjustEventToken
                + ",revenue:" + billingBean.afRevenue!!.toDouble() + ",currency：" + billingBean.eventCurrency
                + ",orderId:" + billingBean.productId + ",af_content_type："
                + billingBean.afContentType)
    }

    /**
     * Gives every lifecycle method an empty body, so subclasses override only the callbacks they
     * need.
     */
    open class BaseActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
}
