package jp.co.draratro.hes.knock.nativemodule.userstatus

import app.status.Availability
import app.userstatus.UserStatusObserver
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import events.EventEmitter
import app.config.builder.FeatureFlagsFactory
import app.log.Logger

class UserStatusModule(
    private val reactContext: ReactApplicationContext
    ): ReactContextBaseJavaModule(reactContext) {

    /**
     * Lazy, so the repository is created on the first register or unregister call, not when the
     * module is built.
     */
    private val userStatusRepo by lazy {
        FeatureFlagsFactory().createUserStatusRepo()
    }

    private var isUserStatusObserverRegistered = false

    private val userStatusObserver = object : UserStatusObserver {
        override fun onStatusChanged(newStatus: Availability) {
            EventEmitter.emitUserStatusEvent(
                reactContext, "userStatusEvent", newStatus)
        }
    }

    private fun registerUserStatusObserver() {
        Logger.logDebug("UserStatusModule registerUserStatusObserver")

        // The current status is emitted on every start, even when already registered, so the
        // listener gets a value without waiting for a change.
        val status = userStatusRepo.getCurrentStatus()
        EventEmitter.emitUserStatusEvent(reactContext, "userStatusEvent", status)

        // The flag keeps repeated start calls from adding the same observer twice.
        if (!isUserStatusObserverRegistered) {
            userStatusRepo.addObserver(userStatusObserver)
            isUserStatusObserverRegistered = true
        }
    }

    private fun unregisterUserStatusObserver() {
        Logger.logDebug("UserStatusModule unregisterUserStatusObserver")
        // Runs even if the observer was never added; resetting the flag lets a later start add it
        // again.
        userStatusRepo.removeObserver(userStatusObserver)
        isUserStatusObserverRegistered = false
    }

    override fun getName(): String {
        return "UserStatusModule"
    }

    /**
     * NOTE:
     * From RN docs: "we provide onCatalystInstanceDestroy() to override in native modules to make this easier"
     * > RN overridden-method-lifecycle:
     *      You should override onCatalystInstanceDestroy in your NativeModule to free any resources your module may hold,
     *      unregister listeners, cancel any outstanding async tasks, etc. Your app may invoke the onCatalystInstanceDestroy
     *      method directly to destroy the ReactInstanceManager.
     */
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        // Removes the observer so the repository stops emitting events into a destroyed context.
        unregisterUserStatusObserver()
    }

    @ReactMethod
    fun startUserStatusListener(promise: Promise) {
        Logger.logDebug("UserStatusModule startUserStatusListener")
        registerUserStatusObserver()
        // Always resolves true; no failure is reported to the caller.
        promise.resolve(true)
    }

    @ReactMethod
    fun stopUserStatusListener(promise: Promise) {
        Logger.logDebug("UserStatusModule stopUserStatusListener")
        unregisterUserStatusObserver()
        promise.resolve(true)
    }
}
