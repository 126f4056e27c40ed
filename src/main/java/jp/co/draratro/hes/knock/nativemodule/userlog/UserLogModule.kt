/*
 * Exposes stored user logs and the first-launch time to React Native JavaScript, reading both from
 * UserLogManager's repository and resolving promises with bridge arrays, maps or null.
 */
package jp.co.draratro.hes.knock.nativemodule.userlog

import userlog.UserLogManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

class UserLogModule(private val reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "UserLogModule"
    }

    @ReactMethod
    fun getAllUserLogs(promise: Promise) {
        val logsNativeArray = WritableNativeArray()

        // With no repository or a null log list the loop is skipped, so JavaScript receives an
        // empty array.
        UserLogManager.repository?.getLogs()?.let {
            it.forEach { userLog ->
                val logsNativeMap = WritableNativeMap()
                logsNativeMap.putString("type", userLog.type.value)
                // Timestamps become Double so they travel as JavaScript numbers.
                logsNativeMap.putDouble("timestamp", userLog.timestamp.toDouble())

                logsNativeArray.pushMap(logsNativeMap)
            }
        }

        promise.resolve(logsNativeArray)
    }

    @ReactMethod
    fun getFirstAppLaunchedTimestamp(promise: Promise) {
        // Resolves null when the repository or its first-launch timestamp is missing.
        promise.resolve(UserLogManager.repository?.getFirstLaunchTimestamp()?.toDouble())
    }
}
