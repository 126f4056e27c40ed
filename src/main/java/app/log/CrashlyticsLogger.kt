/*
 * Sends logs, custom keys and non-fatal exceptions to Firebase Crashlytics and controls whether
 * collection is on. Every method except enableCollection gets the client from CrashlyticsProvider
 * and does nothing when it returns null. initialize turns collection on or off first and then
 * marks the session as not debug. recordLog is the sink for warning-level and higher messages
 * passed in by LogFileWriter.
 */
package app.log

import android.util.Log
import app.crashlytics.CrashlyticsConfig
import app.crashlytics.CrashlyticsProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsLogger {
    // クラッシュログでタグを記録する際に使用
    fun log(tag: String = "", message: String = "") {
        // With the default arguments this logs just ": ", because the tag and message are joined
        // with a colon.
        CrashlyticsProvider.get()?.log("$tag: $message")
    }

    fun enableCollection() {
        val isDebug = CrashlyticsConfig.isCollectionEnabled()
        Logger.debug {
            "Crashlytics enableCollection, $isDebug"
        }

        val firebaseInstance = FirebaseCrashlytics.getInstance()
        // The flag from CrashlyticsConfig decides collection, and when it is false, reports still
        // waiting to upload are deleted.
        firebaseInstance.setCrashlyticsCollectionEnabled(isDebug)
        if (!isDebug) {
            firebaseInstance.deleteUnsentReports()
        }
    }

    // ログをFirebase Crashlyticsへ転送するために使用
    fun recordLog(
        priority: Int,
        tag: String?,
        message: String,
        throwable: Throwable?,
    ) {
        // Ignore verbose, debug and info messages
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            // Only WARN, ERROR, ASSERT or other priorities go on to become Crashlytics reports.
            return
        }
        val crashlytics = CrashlyticsProvider.get()
        // Custom keys keep only their last value, so each report carries the priority, tag and
        // message of the most recent call.
        crashlytics?.setCustomKey("priority", priority)
        if (tag != null) {
            crashlytics?.setCustomKey("tag", tag)
        }

        crashlytics?.setCustomKey("message", message)

        // Report the error to Firebase Crashlytics as a caught exception
        if (crashlytics != null) {
            // Drop the logging frames from the top of a newly created stack trace
            val throwable: Throwable = throwable ?: Exception(message).also {
                // Drops the top six frames only when there are more than six, so 10 frames become
                // 4; a trace of six or fewer is left whole.
                if (it.stackTrace.size > 6) {
                    it.stackTrace = it.stackTrace.drop(6).toTypedArray()
                }
            }
            // Every message that passes the priority filter becomes a non-fatal exception, whether
            // or not a throwable was given.
            crashlytics.recordException(throwable)
        }
    }

    fun setScreenName(screenName: String) {
        CrashlyticsProvider.get()?.setCustomKey("screenName", screenName)
    }

    fun setCustomKey(key: String, value: String) {
        CrashlyticsProvider.get()?.setCustomKey(key, value)
    }

    fun setCustomBoolean(key: String, value: Boolean) {
        CrashlyticsProvider.get()?.setCustomKey(key, value)
    }

    fun initialize() {
        CrashlyticsLogger.enableCollection()
        // Sets the isDebug key to false each time, whatever the collection flag is.
        setCustomBoolean("isDebug", false)
    }
}
