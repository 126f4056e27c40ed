/*
 * Lets JavaScript write messages into the native app log at the info, debug, warn or error level.
 */
package jp.co.draratro.hes.knock.nativemodule.logger

import app.log.Logger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class LoggerModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "LoggerModule"

    @ReactMethod
    fun logInfo(msg: String, promise: Promise) {
        Logger.info(msg)
        // Each logging method resolves true once the message is handed to the logger, so callers
        // can await the write but get no other result.
        promise.resolve(true)
    }

    @ReactMethod
    fun logDebug(msg: String, promise: Promise) {
        Logger.debug(msg)
        promise.resolve(true)
    }

    @ReactMethod
    fun logWarn(msg: String, promise: Promise) {
        Logger.warn(msg)
        promise.resolve(true)
    }

    @ReactMethod
    fun logError(msg: String, promise: Promise) {
        Logger.error(msg)
        promise.resolve(true)
    }
}
