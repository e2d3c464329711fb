/*
 * Routes analytics calls to Firebase Analytics as the EventManager event channel. The companion
 * init builds the instance and calls initWithApplication, which must run before any event since it
 * sets up storage, obtains the analytics instance and sets user properties for country, language,
 * version, channel and device id. logEvent and setUserId then log events on that instance,
 * swallowing any failure, and write a debug line.
 */
package stat.firebase

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.cydelor.baseevent.EventManager
import com.cydelor.baseevent.AnalyticsProvider
import com.cydelor.baseevent.tracking.PurchaseEventInfo
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.common.utils.LogUtils
import com.cydelor.storagesdk.StorageManager
import java.util.Locale

class FirebaseStat private constructor(): AnalyticsProvider {

    private var analytics: FirebaseAnalytics? = null
    private val tag = "FirebaseStat"

    companion object {

        fun init(application: Application) {
            EventManager.instance.eventChannel = FirebaseStat()
            EventManager.instance.eventChannel!!.initWithApplication(application)
        }

    }

    override fun logEvent(context: Context?, eventName: String?,
                            prarms: Map<String, String>?) {
        val params = Bundle()
        try {
            for ((key, value) in prarms!!) {
                params.putString(key, value)
            }

            // If initWithApplication never ran, analytics is null and the !! throws into the
            // catch, so no event is sent but the log line below still prints.
            analytics!!.logEvent(eventName!!, params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if(null == prarms || prarms.isEmpty()){
            LogUtils.debug(tag, "event :" + eventName + " ");
        } else{
            val stringBuffer = StringBuffer()
            for ((key, value) in prarms) {
                stringBuffer.append("$key:$value;")
            }
            LogUtils.debug(tag, "event :" + eventName + "，prarms:" + stringBuffer)
        }
    }

    override fun initSdk(context: Context?) = Unit

    override fun setTrackingEnabled(enabled: Boolean?) = Unit

    override fun setUserId(context: Context?, userId: String?) {
        try {
            // The user id is sent as an event name with no parameters; any exception, including
            // one from a null id, is ignored.
            analytics!!.logEvent(userId!!, Bundle())
        } catch (e: Exception) {
        }
        LogUtils.debug(tag, "event :" + userId + " ");
    }

    override fun startSession(context: Context?) = Unit

    override fun stopSession(context: Context?) = Unit

    override fun initWithApplication(application: Application): Boolean {
        //初始化sp
        StorageManager.Companion.init(application)
        analytics = FirebaseAnalytics.getInstance(application.applicationContext)
        // 国家码信息
        val sharedPreferences = StorageManager.Companion.getStorage("camera_config_pref")
        sharedPreferences.setFileName("camera_config_pref")
        // A null stored value becomes empty, and the country property is then skipped; the other
        // properties are always set.
        var campaignIdString: String? = sharedPreferences.getString("country_code_220", "") ?: ""
        if (!TextUtils.isEmpty(campaignIdString)) {
            analytics!!.setUserProperty("country", campaignIdString)
        }
        val locale = Locale.getDefault()
        // One variable is reused for each property value, here the default locale's language, such
        // as "en".
        campaignIdString = locale.language
        analytics!!.setUserProperty("language", campaignIdString)
        campaignIdString = DeviceUtils.fetchVersionName(application.applicationContext)
        analytics!!.setUserProperty("version", campaignIdString)
        campaignIdString = DeviceUtils.getMetaDataOrDefault(application.applicationContext,
                "UMENG_CHANNEL", null)
        analytics!!.setUserProperty("channel", campaignIdString)
        campaignIdString = DeviceUtils.getDeviceId(application.applicationContext)
        analytics!!.setUserProperty("deviceId", campaignIdString)

        return true
    }

    override fun registerCallback(context: Context, billingBean: PurchaseEventInfo) {
    }
}
