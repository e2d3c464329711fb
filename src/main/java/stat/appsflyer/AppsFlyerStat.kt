/*
 * Routes analytics calls to the AppsFlyer SDK as the EventManager billing channel. The companion
 * init builds the one instance, stores the app id through reportCallbackId and only then calls
 * initWithApplication, which reads that id to start the SDK with a conversion listener that just
 * logs. Events, user ids and purchase data go to trackEvent, and each call also writes a debug log
 * line. The session and initSdk hooks do nothing.
 */
package stat.appsflyer

import android.app.Application
import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.cydelor.baseevent.EventManager
import com.cydelor.baseevent.CallbackAnalyticsProvider
import com.cydelor.baseevent.tracking.PurchaseEventInfo
import com.cydelor.common.utils.LogUtils

/**
 * The constructor is private, so instances come only from the companion init.
 */
class AppsFlyerStat private constructor() : CallbackAnalyticsProvider {
    private var appId: String? = null
    private val tag = "AppsFlyerStat"

    companion object {

        fun init(application: Application, appid: String) {
            EventManager.instance.billingChannel = AppsFlyerStat()
            // Must run before initWithApplication on the next line, which passes the stored id to
            // the SDK's init.
            EventManager.instance.billingChannel!!.reportCallbackId(appid)
            EventManager.instance.billingChannel!!.initWithApplication(application)
        }
    }

    /**
     * The event is sent first, and the log then joins the pairs, so {a=1, b=2} prints as
     * "a:1;b:2;".
     */
    override fun logEvent(context: Context?, eventName: String?, events: Map<String, String>?) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, events)
        if (events != null && !events.isEmpty()) {
            val stringBuffer = StringBuffer()
            for ((key, value) in events) {
                stringBuffer.append("$key:$value;")
            }
            LogUtils.debug(tag, "event :" + eventName + "，prarms:" + stringBuffer)
        } else {
            LogUtils.debug(tag, "event :" + eventName + " ")
        }
    }

    override fun reportCallbackId(appId: String) {
        this.appId = appId
    }

    override fun initSdk(context: Context?) = Unit

    override fun setTrackingEnabled(enabled: Boolean?) {
        // Only toggles the SDK's debug log; a null argument throws at the !! before anything
        // changes.
        AppsFlyerLib.getInstance().setDebugLog(enabled!!)
    }

    override fun setUserId(context: Context?, userId: String?) {
        val data = LinkedHashMap<String, Any>()
        // Sends the user id as an event name with an empty value map; this method sets no user id
        // on the SDK.
        AppsFlyerLib.getInstance().trackEvent(context, userId, data)
        LogUtils.debug(tag, "event :" + userId + " ")
    }


    override fun startSession(context: Context?) = Unit

    override fun stopSession(context: Context?) = Unit

    override fun initWithApplication(application: Application): Boolean {

        // Every callback only writes its data or error message to the log; none changes state
        // here.
        val conversionListener = object : AppsFlyerConversionListener {
            override fun onAppOpenAttribution(data: Map<String, String>?) {
                // Must be overridden in order to comply with `AppsFlyerConversionListener` interface.
                data?.run {
                    forEach { entry ->
                        LogUtils.debug(tag, "onAppOpen_attribute: ${entry.key} = ${entry.value}")
                    }
                }
            }

            override fun onAttributionFailure(errorMessage: String?) {
                // Must be overridden in order to comply with `AppsFlyerConversionListener` interface.
                LogUtils.error(tag, "error onAttributionFailure :  $errorMessage")
            }

            override fun onConversionDataFail(errorMessage: String?) {
                // Must be overridden in order to comply with `AppsFlyerConversionListener` interface.
                LogUtils.error(tag, "error onAttributionFailure :  $errorMessage")
            }

            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                // Must be overridden in order to comply with `AppsFlyerConversionListener` interface.
                conversionData?.run {
                    forEach { entry ->
                        Log.i(tag, "conversion_attribute:  ${entry.key} = ${entry.value}")
                    }
                }
            }
        }

        // Uses the appId stored by reportCallbackId; called before it, init receives "".
        AppsFlyerLib.getInstance().init(appId ?: "", conversionListener, application.applicationContext)
        AppsFlyerLib.getInstance().startTracking(application)
        // Debug logging is off after start; a later setTrackingEnabled(true) turns it back on.
        AppsFlyerLib.getInstance().setDebugLog(false)
        return true
    }

    override fun registerCallback(context: Context, billingBean: PurchaseEventInfo) {
        // Each of the four fields is forced non-null, so a missing one throws before the
        // af_subscribe event is sent; the LinkedHashMap keeps them in insertion order for the log
        // line.
        val eventValue = LinkedHashMap<String, Any>()
        eventValue["af_revenue"] = billingBean.afRevenue!!
        eventValue["af_content_type"] = billingBean.afContentType!!
        eventValue["af_content_id"] = billingBean.afContentId!!
        eventValue["af_currency"] = billingBean.eventCurrency!!
        AppsFlyerLib.getInstance().trackEvent(context, "af_subscribe", eventValue)
        val stringBuffer = StringBuffer()
        for ((key, value) in eventValue) {
            stringBuffer.append("$key:$value;")
        }
        LogUtils.debug(tag, "sendSubscribeInfo prarms:" + stringBuffer)
    }

}
