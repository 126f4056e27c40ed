/*
 * Bridges an OS notification repository to React Native JavaScript. Most methods log, call the
 * repository, map the result to bridge maps or arrays through NotificationMapper, and settle the
 * promise, rejecting with a fixed error code when a Throwable is caught. Priority-change events
 * reach JavaScript through one shared listener object. That listener is attached to the repository
 * when the subscriber count leaves zero and detached when it returns to zero, so register and
 * unregister calls must come in pairs. The permission request opens the system settings with this
 * module's request code and settles its promise from the matching activity result.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import app.bytes.toInt
import app.config.builder.FeatureFlagsFactory
import app.log.Logger
import app.notification2.AppPriorityChangedEvent
import app.notification.OsNotificationRepository
import app.notification2.NotificationListenerSettings
import app.notification2.NotificationRequestCodes
import app.notification2.OsNotificationListener
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import notification.bridge.NotificationMapper

/**
 * One instance serves all JavaScript callers, so the subscriber count and the listener object are
 * shared across every registration call.
 */
class OsNotificationModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Computed once per module instance; it is the value passed when opening settings, and the one
     * compared against incoming activity results.
     */
    private val requestCode = NotificationRequestCodes.create().toInt()
    /**
     * Built on first access rather than at construction, so an exception from the factory surfaces
     * in whichever method first touches it; inside the try-wrapped methods that becomes a promise
     * rejection.
     */
    private val osNotificationRepo: OsNotificationRepository by lazy {
        FeatureFlagsFactory().createOsNotificationRepository()
    }
    /**
     * Number of JavaScript subscribers; zero means the listener is not attached to the repository.
     */
    private var listenerCount = 0

    // Registered with the repository while at least one JS subscriber exists
    private val listener = object : OsNotificationListener {
        // Forwards each repository event as an "onAppPriorityChanged" device event, so JavaScript
        // must subscribe under exactly that name to receive the mapped payload.
        override fun onAppPriorityChanged(event: AppPriorityChangedEvent) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("onAppPriorityChanged", NotificationMapper.eventToMap(event))
        }
    }

    @ReactMethod
    fun clearAllAppPriorityChangedEvent(promise: Promise) {
        Logger.debug("clearAllAppPriorityChangedEvent")
        try {
            // Resolves true only after the repository call returns without throwing.
            osNotificationRepo.clearPriorityChanges()
            promise.resolve(true)
        } catch (cause: Throwable) {
            promise.reject("ERROR_CLEAR_ALL_APP_PRIORITY_CHANGED_EVENT", cause)
        }
    }

    @ReactMethod
    fun clearAppPriorityChangedEvent(appId: String, promise: Promise) {
        Logger.debug("clearAppPriorityChangedEvent")
        try {
            // Clears stored priority changes for the single given appId only.
            osNotificationRepo.removePriorityChanges(appId)
            promise.resolve(true)
        } catch (cause: Throwable) {
            promise.reject("ERROR_CLEAR_APP_PRIORITY_CHANGED_EVENT", cause)
        }
    }

    @ReactMethod
    fun deleteOsNotificationApp(appIdList: ReadableArray, promise: Promise) {
        val logMessage = "deleteOsNotificationApp: $appIdList"
        Logger.debug(logMessage)
        try {
            // Each element is cast to String, so a non-string entry throws before any app is
            // removed; the catch then rejects with the exception message.
            appIdList.toArrayList().map { it as String }.also { list ->
                osNotificationRepo.removeApps(list)
                promise.resolve(true)
            }
        } catch (cause: Throwable) {
            promise.reject("ERROR_GET_getOsNotificationLog", cause.message)
        }
    }

    @ReactMethod
    fun getAppPriorityChangedEventList(promise: Promise) {
        Logger.debug("getAppPriorityChangedEventList")
        try {
            // Filled before resolving, so an empty repository resolves to an empty array rather
            // than null.
            val array = WritableNativeArray()
            osNotificationRepo.getPriorityChangedEvents().forEach { event ->
                array.pushMap(NotificationMapper.eventToMap(event))
            }
            promise.resolve(array)
        } catch (cause: Throwable) {
            promise.reject("ERROR_GET_APP_PRIORITY_CHANGED_EVENT_LIST", cause)
        }
    }

    /**
     * JavaScript looks the module up under this exact name.
     */
    override fun getName(): String {
        return "OsNotificationModule"
    }

    @ReactMethod
    fun getOsNotificationApp(appId: String, promise: Promise) {
        val logString = "osNotificationApp"
        Logger.debug(logString)
        try {
            // A missing app resolves the promise with null instead of rejecting, so callers must
            // handle an absent result.
            osNotificationRepo.getApp(appId)?.also { app ->
                val map = NotificationMapper.appToMap(app)
                promise.resolve(map)
            } ?: promise.resolve(null)
        } catch (cause: Throwable) {
            promise.reject("ERROR_GET_OS_NOTIFICATION_APP", cause.message)
        }
    }

    @ReactMethod
    fun getOsNotificationAppList(promise: Promise) {
        val logString = "osNotificationAppList"
        Logger.debug(logString)
        try {
            val array = WritableNativeArray()
            osNotificationRepo.getAllApps().forEach { app ->
                val map = NotificationMapper.appToMap(app)
                array.pushMap(map)
            }
            promise.resolve(array)
        } catch (cause: Throwable) {
            promise.reject("ERROR_GET_OS_NOTIFICATION_APP_LIST", cause.message)
        }
    }

    @ReactMethod
    fun getOsNotificationLogList(promise: Promise) {
        val logString = "osNotificationLogList"
        Logger.debug(logString)
        try {
            val array = WritableNativeArray()
            // Each log is converted with osLogToMap, not appToMap, so the entries have a different
            // shape from the app list.
            osNotificationRepo.getRecentLogs().forEach { log ->
                val map = NotificationMapper.osLogToMap(log)
                array.pushMap(map)
            }
            promise.resolve(array)
        } catch (cause: Throwable) {
            promise.reject("ERROR_GET_getOsNotificationLog", cause.message)
        }
    }

    @ReactMethod
    fun isAllOsNotificationMuted(promise: Promise) {
        try {
            // The boolean from the repository is passed straight to JavaScript.
            val result = osNotificationRepo.isAllOsNotificationsMuted()
            Logger.debug("[isAllOsNotificationMuted] $result")
            promise.resolve(result)
        } catch (cause: Throwable) {
            Logger.debug("[isAllOsNotificationMuted failed]")
            promise.reject("ERROR_IS_ALL_OSNOTIFICATION_MUTED", cause.message)
        }
    }

    @ReactMethod
    fun isEnabledNotificationListener(promise: Promise) {
        // Not wrapped in try; the settings check needs an Activity, so the call rejects when no
        // activity is in the foreground.
        currentActivity?.also { activity ->
            val isEnabled = NotificationListenerSettings(activity).isListenerEnabled()
            promise.resolve(isEnabled)
        } ?: promise.reject(
            "ERROR_IS_ENABLED_NOTIFICATION_LISTENER",
            "Current activity is null",
        )
    }

    @ReactMethod
    fun isFirstTimeReadingDone(promise: Promise) {
        try {
            // Resolves the repository's flag unchanged.
            val result = osNotificationRepo.isFirstTimeReadingDone()
            Logger.debug("[isFirstTimeReadingDone] $result")
            promise.resolve(result)
        } catch (cause: Throwable) {
            Logger.debug("[isFirstTimeReadingDone failed")
            promise.reject("ERROR_IS_FIRST_TIME_READING_DONE", cause.message)
        }
    }

    @ReactMethod
    fun registerAppPriorityChangedListener(promise: Promise) {
        Logger.debug("registerAppPriorityChangedListener")
        // Only the first subscriber attaches the listener; later calls just raise the count. For
        // example, two registers give a count of 2, and the listener stays attached until two
        // unregisters bring it back to 0.
        if (listenerCount == 0) {
            osNotificationRepo.setListener(listener)
        }
        listenerCount++
        promise.resolve(true)
    }

    @ReactMethod
    fun requestNotificationListenerPermission(promise: Promise) {
        // A fresh listener per call captures this call's promise, so each request settles its own
        // promise.
        val activityEventListener = object : BaseActivityEventListener() {
            override fun onActivityResult(
                activity: Activity?,
                resultRequestCode: Int,
                resultCode: Int,
                intent: Intent?,
            ) {
                // Results carrying other request codes are ignored, and the listener stays
                // attached for later results.
                if (resultRequestCode == requestCode) {
                    if (activity != null) {
                        // Resolves with whether the listener is enabled after the user returns
                        // from settings, whether or not they granted it.
                        val isEnabled = NotificationListenerSettings(activity).isListenerEnabled()
                        promise.resolve(isEnabled)
                    } else {
                        promise.reject(
                            "ERROR_REQUEST_NOTIFICATION_LISTENER_PERMISSION",
                            "activity in onActivityResult is null",
                        )
                    }
                    // Detaches once the result carrying this module's request code arrives, so each
                    // permission request listens for one such result only.
                    reactContext.removeActivityEventListener(this)
                }
            }
        }
        // Added before settings open so the result cannot arrive before anything is listening for
        // it.
        reactContext.addActivityEventListener(activityEventListener)
        currentActivity?.also { activity ->
            NotificationListenerSettings(activity).openSettingsForResult(requestCode)
        } ?: run {
            // With no activity the settings screen never opens, so the listener is removed here;
            // otherwise it would wait for a result that never comes.
            reactContext.removeActivityEventListener(activityEventListener)
            promise.reject(
                "ERROR_REQUEST_NOTIFICATION_LISTENER_PERMISSION",
                "Current activity is null",
            )
        }
    }

    @ReactMethod
    fun setAllOsNotificationMuted(muted: Boolean, promise: Promise) {
        Logger.debug("[setAllOsNotificationMuted] $muted")
        try {
            // Applies the single muted flag to all OS notifications at once.
            osNotificationRepo.setAllOsNotificationsMuted(muted)
            promise.resolve(true)
        } catch (cause: Throwable) {
            promise.reject("ERROR_SET_ALL_OSNOTIFICATION_MUTED", cause.message)
        }
    }

    @ReactMethod
    fun setOsNotificationAppMuted(appId: String, muted: Boolean, promise: Promise) {
        Logger.debug("setOsNotificationMuted: $appId, $muted")
        try {
            // The muted flag for one app is applied through the repository's subscription update.
            osNotificationRepo.updateSubscription(appId, muted)
            promise.resolve(true)
        } catch (cause: Throwable) {
            promise.reject("ERROR_SET_OS_NOTIFICATION_APP_MUTED", cause.message)
        }
    }

    @ReactMethod
    fun setOsNotificationAppPriority(appId: String, priorityString: String, promise: Promise) {
        Logger.debug("setOsNotificationAppPriority: $appId, $priorityString")
        try {
            // Returns null for an unrecognized string; the else branch then rejects and the
            // repository is not touched.
            val priority = NotificationMapper.priorityFromString(priorityString)
            if (priority != null) {
                osNotificationRepo.updatePriority(appId, priority)
                promise.resolve(true)
            } else {
                promise.reject("ERROR_SET_OS_NOTIFICATION_APP_PRIORITY", "Invalid arguments: $appId, $priorityString")
            }
        } catch (cause: Throwable) {
            promise.reject("ERROR_SET_OS_NOTIFICATION_APP_PRIORITY", cause.message)
        }
    }

    @ReactMethod
    fun unregisterAppPriorityChangedListener(promise: Promise) {
        Logger.debug("unregisterAppPriorityChangedListener")
        // Decrements before checking, and detaches only when the count reaches exactly zero, so
        // each call must follow a matching register.
        listenerCount--
        if (listenerCount == 0) {
            osNotificationRepo.removeListener(listener)
        }
        promise.resolve(true)
    }
}
