/*
 * Static hub that holds up to three StatProvider instances (Firebase, Flurry and Facebook) and
 * forwards lifecycle calls, events, timed events, user properties, errors, config refresh and
 * debug mode to each one that is non-null, always in that order. init decides which providers
 * exist, and calls made before them are simply not delivered to the missing ones. The Firebase
 * provider is created on a pool thread, so calls made right after init may not reach it yet.
 * Events are also turned into JSON by createJsonLog for local debug logging.
 */
package com.cydelor.common.eventcollector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cydelor.common.eventcollector.stat.FacebookStat;
import com.cydelor.common.eventcollector.stat.FirebaseStat;
import com.cydelor.common.eventcollector.stat.FlurryStat;
import com.cydelor.common.eventcollector.stat.StatProvider;
import com.cydelor.common.utils.DebugUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.DeviceUtils;
import com.cydelor.common.utils.ThreadUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCollector {
    private static final String TAG = "StatOnEvent";
    /**
     * A compile-time constant, so JSON logging of events is on whatever debug argument the onEvent
     * overloads receive.
     */
    private static final boolean DEBUG = true;
    /**
     * Assigned only in init; null means that provider is not in use and every forwarding method
     * skips it.
     */
    private static StatProvider statFireBase;
    private static StatProvider statFlurry;
    private static StatProvider statFacebook;

    public static void downloadResource(Context context, String url, String savePath) {
    }

    /**
     * Asks only the first provider present, in the order Firebase, Flurry, Facebook, and returns
     * its answer even when that answer is null. It returns null when no provider exists.
     */
    public static String getParam(Context context, String key) {
        if (statFireBase != null) {
            return statFireBase.getParam(context, key);
        }
        if (statFlurry != null) {
            return statFlurry.getParam(context, key);
        }
        return statFacebook != null ? statFacebook.getParam(context, key) : null;
    }

    /**
     * Enables all three providers and then applies DebugUtil.isDebug() to those created by then.
     */
    public static void init(final Context context) {
        init(context, true, true, true);
        setDebugMode(DebugUtil.isDebug());
    }

    public static void init(final Context context,
            final boolean useFireBase, final boolean useFlurry, final boolean useFacebook) {
        // With a null context nothing is created and all providers stay null.
        if (context == null) {
            return;
        }
        // 未选择任何统计时默认使用 Firebase
        if (useFireBase || (!useFlurry && !useFacebook)) {
            // statFireBase is assigned inside the pooled task, so it stays null until that task
            // runs.
            ThreadUtils.postToPool(new Runnable() {
                @Override
                public void run() {
                    statFireBase = new FirebaseStat();
                    statFireBase.init(context);
                }
            });
        }
        if (useFlurry) {
            statFlurry = new FlurryStat();
            statFlurry.init(context);
        }
        if (useFacebook) {
            // Facebook SDK activation needs an Application; with any other context FacebookStat is
            // still created but activateApp is skipped.
            if (context instanceof Application) {
                activateApp((Application) context);
            }
            statFacebook = new FacebookStat();
            statFacebook.init(context);
        }
    }

    /**
     * The debug argument is not used; the call is the same as the four-argument init.
     */
    @Deprecated
    public static void init(final Context context, boolean debug,
            final boolean useFireBase, final boolean useFlurry, final boolean useFacebook) {
        init(context, useFireBase, useFlurry, useFacebook);
    }

    /**
     * Reads the Facebook application id from manifest meta-data with an empty-string default, sets
     * it, initializes the SDK only if it is not yet initialized, and then starts app-event logging
     * for the application.
     */
    public static void activateApp(Application application) {
        FacebookSdk.setApplicationId(DeviceUtils.getMetaDataOrDefault(application.getApplicationContext(),
                "com.facebook.sdk.ApplicationId", ""));
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(application.getApplicationContext());
        }
        AppEventsLogger.activateApp(application);
    }

    public static void onCreate(Activity activity) {
        if (statFireBase != null) {
            statFireBase.onCreate(activity);
        }
        if (statFlurry != null) {
            statFlurry.onCreate(activity);
        }
        if (statFacebook != null) {
            statFacebook.onCreate(activity);
        }
    }

    public static void onResume(Activity activity) {
        if (statFireBase != null) {
            statFireBase.onResume(activity);
        }
        if (statFlurry != null) {
            statFlurry.onResume(activity);
        }
        if (statFacebook != null) {
            statFacebook.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (statFireBase != null) {
            statFireBase.onPause(activity);
        }
        if (statFlurry != null) {
            statFlurry.onPause(activity);
        }
        if (statFacebook != null) {
            statFacebook.onPause(activity);
        }
    }

    /**
     * Sends a parameterless event to every provider that exists.
     */
    public static void onEvent(Context context, String eventName) {
        onEvent(context, eventName, true, true, true, true);
    }

    public static void onEvent(Context context, String eventName,
            Map<String, String> eventParams) {
        onEvent(context, eventName, eventParams, true, true, true, true);
    }

    /**
     * The debug argument is not read; the use flags can only narrow delivery among providers that
     * already exist. eventParams may be null, and then the log has no "Params" entry.
     */
    public static void onEvent(Context context, String eventName,
            Map<String, String> eventParams, boolean debug,
            boolean useFireBase, boolean useFlurry, boolean useFacebook) {
        // For example, event "play" with params {id=3} logs
        // {"EventId":"play","Params":{"id":"3"}}.
        String jsonStr = createJsonLog(eventName, eventParams);
        if (DEBUG && jsonStr != null) {
            LogUtils.d(TAG, jsonStr);
        }
        if (statFireBase != null && useFireBase) {
            statFireBase.onEventWithParams(context, eventName, eventParams);
        }
        if (statFlurry != null && useFlurry) {
            statFlurry.onEventWithParams(context, eventName, eventParams);
        }
        if (statFacebook != null && useFacebook) {
            statFacebook.onEventWithParams(context, eventName, eventParams);
        }
    }

    /**
     * Unlike the overload with a map, this path calls each provider's onEvent rather than
     * onEventWithParams.
     */
    public static void onEvent(Context context, String eventName, boolean debug,
            boolean useFireBase, boolean useFlurry, boolean useFacebook) {
        String jsonStr = createJsonLog(eventName, null);
        if (DEBUG && jsonStr != null) {
            LogUtils.d(TAG, jsonStr);
        }
        if (statFireBase != null && useFireBase) {
            statFireBase.onEvent(context, eventName);
        }
        if (statFlurry != null && useFlurry) {
            statFlurry.onEvent(context, eventName);
        }
        if (statFacebook != null && useFacebook) {
            statFacebook.onEvent(context, eventName);
        }
    }

    /**
     * paramsKey is passed to each provider unchanged; pairing with onEventEnd is left to the
     * providers.
     */
    public static void onEventBegin(Context context, String eventName, String paramsKey) {
        if (statFireBase != null) {
            statFireBase.onEventBegin(context, eventName, paramsKey);
        }
        if (statFlurry != null) {
            statFlurry.onEventBegin(context, eventName, paramsKey);
        }
        if (statFacebook != null) {
            statFacebook.onEventBegin(context, eventName, paramsKey);
        }
    }

    public static void onEventEnd(Context context, String eventName, String paramsKey) {
        if (statFireBase != null) {
            statFireBase.onEventEnd(context, eventName, paramsKey);
        }
        if (statFlurry != null) {
            statFlurry.onEventEnd(context, eventName, paramsKey);
        }
        if (statFacebook != null) {
            statFacebook.onEventEnd(context, eventName, paramsKey);
        }
    }

    public static void setUserProperty(Context context, String key, String obj) {
        if (statFireBase != null) {
            statFireBase.setUserProperty(context, key, obj);
        }
        if (statFlurry != null) {
            statFlurry.setUserProperty(context, key, obj);
        }
        if (statFacebook != null) {
            statFacebook.setUserProperty(context, key, obj);
        }
    }

    /**
     * Returns null, so nothing is logged, for a null or empty event name or on JSONException; a
     * null or empty params map leaves out the "Params" key.
     */
    private static String createJsonLog(String eventName, Map<String, String> params) {
        JSONObject json = new JSONObject();
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }
        try {
            json.put("EventId", eventName);
            if (params != null && params.size() != 0) {
                JSONObject paramsJson = new JSONObject(params);
                json.put("Params", paramsJson);
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void reportError(Context context, String errorMsg) {
        if (statFireBase != null) {
            statFireBase.reportError(context, errorMsg);
        }
        if (statFlurry != null) {
            statFlurry.reportError(context, errorMsg);
        }
        if (statFacebook != null) {
            statFacebook.reportError(context, errorMsg);
        }
    }

    public static void updateOnlineConfig(Context context) {
        if (statFireBase != null) {
            statFireBase.updateOnlineConfig(context);
        }
        if (statFlurry != null) {
            statFlurry.updateOnlineConfig(context);
        }
        if (statFacebook != null) {
            statFacebook.updateOnlineConfig(context);
        }
    }

    /**
     * 设置日志跟踪模式
     */
    public static void setDebugMode(Boolean debug) {
        // This applies only to providers that exist now; a provider created later, such as a
        // Firebase one still pending from init, does not get this setting.
        if (statFireBase != null) {
            statFireBase.setDebugMode(debug);
        }
        if (statFlurry != null) {
            statFlurry.setDebugMode(debug);
        }
        if (statFacebook != null) {
            statFacebook.setDebugMode(debug);
        }
    }

    /**
     * 用 ":" 把 format 和各个参数连接起来
     *
     * @return format:arg1:arg2...
     */
    public static String joinValue(String format, Object... args) {
        // For example, joinValue("click", "home", 2) returns "click:home:2", and with no args the
        // format is returned alone.
        StringBuilder sb = new StringBuilder();
        sb.append(format);
        for (Object arg : args) {
            sb.append(":").append(arg);
        }
        return sb.toString();
    }

    /**
     * Keeps the text after the last "/": "res/img/b.png" gives "b.png", a name with no slash is
     * returned unchanged, and a trailing slash gives "".
     */
    public static String getResourceName(String resourceUrl) {
        String resourceFileName = resourceUrl;
        int index = resourceFileName.lastIndexOf("/");
        if (index != -1) {
            resourceFileName = resourceFileName.substring(index + 1);
        }
        return resourceFileName;
    }
}
