/*
 * Routes analytics calls to the Facebook SDK's AppEventsLogger as the EventManager file channel.
 * The companion init stores the app id with reportLogId, sets up and activates the SDK, then calls
 * initWithApplication, which creates the logger only when that id is non-empty. logEvent and
 * setUserId create the logger lazily if it is still null, and both write a debug log line.
 */
package stat.facebook

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import com.cydelor.baseevent.EventManager
import com.cydelor.baseevent.LoggingAnalyticsProvider
import com.cydelor.baseevent.tracking.PurchaseEventInfo
import com.cydelor.common.utils.LogUtils
import com.cydelor.common.utils.StringUtils

class FacebookStat private constructor() : LoggingAnalyticsProvider {

    companion object {

        fun initFacebookSdk(application: Application, appId: String) {
            FacebookSdk.setApplicationId(appId)
            // sdkInitialize runs only once; a second init call still sets the app id and activates
            // the app again.
            if (!FacebookSdk.isInitialized())
                FacebookSdk.sdkInitialize(application.applicationContext)
            AppEventsLogger.activateApp(application)
        }

        fun init(application: Application, appId: String) {
            EventManager.instance.fileChannel = FacebookStat()
            EventManager.instance.fileChannel!!.reportLogId(appId)
            initFacebookSdk(application, appId)
            EventManager.instance.fileChannel!!.initWithApplication(application)
        }
    }

    private var logger: AppEventsLogger? = null
    private var appId: String? = null
    private val tag = "FacebookStat"


    private fun initLogger(context: Context): Boolean {
        if (StringUtils.isEmpty(appId)) {
            LogUtils.error("FacebookStatImpl", "ApplicationId : com.facebook.sdk.ApplicationId is empty !!!!!");
            return false
        }

        logger = AppEventsLogger.newLogger(context)
        return true
    }

    override fun logEvent(context: Context?, eventName: String?,
                          prarms: Map<String, String>?) {
        val param = Bundle()
        try {
            // A null map throws at the !! inside the try, so nothing is sent, yet the debug log
            // below still runs.
            for ((key, value) in prarms!!) {
                param.putString(key, value)
            }
            // When no logger exists yet, this call only creates one, and events are sent only by
            // later calls; initLogger returns false and leaves it null when appId is empty.
            if (null == logger) {
                initLogger(context!!)
            } else {
                logger!!.logEvent(eventName, param)// 事件上报
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (prarms != null && !prarms.isEmpty()) {
            val stringBuffer = StringBuffer()
            for ((key, value) in prarms) {
                stringBuffer.append("$key:$value;")
            }
            LogUtils.debug(tag, "event :" + eventName + "，prarms:" + stringBuffer)
        } else {
            LogUtils.debug(tag, "event :" + eventName + " ")
        }

    }

    override fun reportLogId(appId: String) {
        this.appId = appId
    }

    override fun initSdk(context: Context?) = Unit

    override fun setTrackingEnabled(enabled: Boolean?) {
        FacebookSdk.setIsDebugEnabled(enabled!!)
        // The APP_EVENTS logging behavior is added only when enabled; passing false does not
        // remove it.
        if (enabled) FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    override fun setUserId(context: Context?, userId: String?) {
        // Same lazy path as logEvent: a call without a logger creates it, and userId is sent as an
        // event name only once a logger exists.
        if (null == logger) {
            initLogger(context!!)
        } else {
            logger!!.logEvent(userId)
        }
        LogUtils.debug(tag, "event :" + userId + " ")
    }


    override fun startSession(context: Context?) = Unit

    override fun stopSession(context: Context?) = Unit

    override fun initWithApplication(application: Application): Boolean {
        if (StringUtils.isEmpty(appId)) {
            LogUtils.error("FacebookStatImpl", "ApplicationId : com.facebook.sdk.ApplicationId is empty !!!!!")
            return false
        }
        logger = AppEventsLogger.newLogger(application.applicationContext)
        return true
    }

    override fun registerCallback(context: Context, billingBean: PurchaseEventInfo) {
        TODO("Not yet implemented")
    }

}
