/*
 * Exposes platform, OS level, device model and app version strings, backed by an application
 * Context that the companion's load must store before use. The companion keeps that Context in one
 * lateinit field shared by every instance, and getContext, context and get all return it.
 * appVersion asks PackageManager for this package's versionName, returns an empty string when it
 * is null, and on any exception logs a Debug record and also returns an empty string.
 */
package app.info

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.log.LogDestinationRegistry
import app.log.LogLevel
import app.log.LogRecord

class DeviceInfo {
    companion object {
        lateinit var appContext: Context

        val instance get() = this

        fun load(context: Context) {
            appContext = context
        }

        fun getContext(): Context = appContext
        fun context(): Context = appContext
        fun get(): Context = appContext
    }
    val osVersion: String = "Android ${Build.VERSION.SDK_INT}"

    fun getPlatformName(): String = "Android"
    fun getOsName(): String = osVersion
    /**
     * version is a getter, so each read queries PackageManager again.
     */
    val version: String get() = appVersion
    val model: String = Build.MODEL

    val appVersion: String
        get() {
            var result = ""
            try {
                result = appContext.packageManager.getPackageInfo(appContext.packageName,
                    PackageManager.GET_ACTIVITIES).versionName ?: ""
            }
            catch (e: Exception) {
                val message = "Could not retrieve app version due to exception: $e"
                val record = LogRecord()
                record.level = LogLevel.Debug
                record.message = message
                // If no log destination is current, the record is dropped without notice.
                LogDestinationRegistry.current.value?.writeRecord(record)
            }
            return result
        }
}
