/*
 * Exposes to React Native JavaScript a way to launch other installed apps, and to check beforehand
 * whether they can be launched. A launch either uses the package's default launch intent or
 * targets an explicit activity class with one string extra. The matching checks resolve the same
 * kind of intent through the package manager without starting anything. Every method reports its
 * result through its promise.
 */
package jp.co.draratro.hes.knock.nativemodule.intentsender

import android.content.Intent
import app.log.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class IntentSenderModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "IntentSenderModule"

    @ReactMethod
    fun sendIntent(packageName: String, promise: Promise) {
        Logger.debug("sendIntent: $packageName")
        val launchIntent = reactContext.packageManager.getLaunchIntentForPackage(packageName)
        // A package with no launcher activity gives null, so nothing is started, but the promise
        // still resolves true.
        if (launchIntent != null) {
            reactContext.startActivity(launchIntent)
        }
        promise.resolve(true)
    }

    @ReactMethod
    fun sendIntentToClass(packageName: String, className: String, key: String, value: String, promise: Promise) {
        Logger.debug("sendIntentToClass: $packageName, $className, $key, $value")
        val intent = Intent().apply {
            // NEW_TASK is required because the activity is started from an application context
            // rather than from an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setClassName(packageName, className)
            putExtra(key, value)
        }
        reactContext.startActivity(intent)
        promise.resolve(true)
    }

    @ReactMethod
    fun canSendIntent(packageName: String, promise: Promise) {
        Logger.debug("canSendIntent: $packageName")
        val intent = reactContext.packageManager.getLaunchIntentForPackage(packageName)
        promise.resolve(intent != null)
    }

    @ReactMethod
    fun canSendIntentToClass(packageName: String, className: String, promise: Promise) {
        Logger.debug("canSendIntentToClass: $packageName, $className")
        val intent = Intent().apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            setClassName(packageName, className)
        }
        val info = intent.resolveActivityInfo(reactContext.packageManager, 0)
        promise.resolve(info != null)
    }
}
