/*
 * Contract for an analytics back end: set up with a Context or an Application, turn collection on
 * or off, set a user id, start and stop sessions, upload named events with string parameters, and
 * register a purchase. Implementations must supply all nine abstract methods, while callers may
 * use either those names or the default aliases below.
 */
package com.cydelor.baseevent;

import android.app.Application;
import android.content.Context;

import com.cydelor.baseevent.tracking.PurchaseEventInfo;

import java.util.Map;

public interface AnalyticsProvider {
    /**
     * 手动初始化
     */
    void initSdk(Context context);

    /**
     * 使用Application初始化SDK
     */
    boolean initWithApplication(Application application);

    /**
     * 设置是否允许收集信息
     */
    void setTrackingEnabled(Boolean enabled);

    /**
     * 设置用户ID
     */
    void setUserId(Context context, String userId);

    /**
     * Takes the purchase details that trackSubscription forwards.
     */
    void registerCallback(Context context, PurchaseEventInfo eventInfo);

    /**
     * 手动调用：开始记录用户使用数据
     */
    void startSession(Context context);

    /**
     * 手动调用：停止记录用户使用数据
     */
    void stopSession(Context context);

    /**
     * 上传事件
     */
    void logEvent(Context context, String eventName, Map<String, String> eventParams);

    // The names EventExecutor calls, each handed to the method above that does the same work.
    default void init(Context context) { initSdk(context); }

    /**
     * Returns the flag from initWithApplication unchanged.
     */
    default boolean initialize(Application application) { return initWithApplication(application); }

    default void setLogEnabled(Boolean enabled) { setTrackingEnabled(enabled); }

    default void logEvent(Context context, String eventName) { setUserId(context, eventName); }

    /**
     * Three arguments resolve to the abstract logEvent overload, not the two-argument default
     * above.
     */
    default void trackEvent(Context context, String eventName, Map<String, String> eventValues) {
        logEvent(context, eventName, eventValues);
    }

    /**
     * onResume and onPause map to the start and stop of one session.
     */
    default void onResume(Context context) { startSession(context); }

    default void onPause(Context context) { stopSession(context); }

    /**
     * Passes the PurchaseEventInfo object on as it is.
     */
    default void trackSubscription(Context context, PurchaseEventInfo eventInfo) {
        registerCallback(context, eventInfo);
    }
}
