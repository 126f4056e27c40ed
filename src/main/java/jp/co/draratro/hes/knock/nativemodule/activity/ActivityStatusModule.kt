/*
 * Bridges activity recognition to React Native. JavaScript calls startEventListener and
 * stopEventListener to add or remove one listener on the ActivityTracker. Each change the tracker
 * reports is emitted to JavaScript as an activityStatusEvent carrying the new activity.
 * getCurrentActivity answers with the current activity's label. The tracker is resolved lazily
 * from DependencyProvider on first use.
 */
package jp.co.draratro.hes.knock.nativemodule.activity

import activity.tracking.ActivityChangeListener
import activity.tracking.ActivityTracker
import activity.tracking.ActivityType

import app.di4.DependencyProvider
import app.log.Logger

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import component.ComponentUtil

import events.EventEmitter

class ActivityStatusModule(private val reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "ActivityStatusModule"
    }

    /**
     * Looked up on first use rather than when the module is constructed.
     */
    private val activityRepo: ActivityTracker by lazy {
        ComponentUtil.unwrap(reactContext.applicationContext, DependencyProvider::class.java).getActivityRepo()
    }

    @ReactMethod
    fun startEventListener(promise: Promise) {
        Logger.debug("startEventListener")
        registerActivityEventObserver()
        // Resolves true right after registering; nothing is emitted until the tracker reports a
        // change.
        promise.resolve(true)
    }

    @ReactMethod
    fun stopEventListener(promise: Promise) {
        Logger.debug("stopEventListener")
        unregisterActivityEventObserver()
        promise.resolve(true)
    }

    /**
     * The same listener instance is added and removed, so stopping detaches exactly what starting
     * attached; previousActivity is ignored.
     */
    private val activityRepoObserver = object : ActivityChangeListener {
        override fun onActivityChanged(previousActivity: ActivityType, newActivity: ActivityType) {
            Logger.debug("onActivityChange $newActivity")
            updateUIWith(newActivity)
        }
    }

    private fun registerActivityEventObserver() {
        activityRepo.addListener(activityRepoObserver)
    }

    private fun unregisterActivityEventObserver() {
        activityRepo.removeListener(activityRepoObserver)
    }

    private fun updateUIWith(activityType: ActivityType) {
        EventEmitter.emitActivityStatusEvent(reactContext, "activityStatusEvent", activityType)
    }

    @ReactMethod
    fun getCurrentActivity(promise: Promise) {
        val currentActivity = activityRepo.getCurrentActivity().label
        Logger.debug("getCurrentActivity activity=$currentActivity")
        promise.resolve(currentActivity)
    }

}
