/*
 * Acts as a Timber tree that adds each message to logcat, then appends it to a text file in the
 * app's external files directory, then passes it to CrashlyticsLogger. The file name comes from
 * the device and the app version only, so every entry for one install goes into the same file.
 * When external storage is not mounted or the directory cannot be made, the file step is skipped
 * but the Crashlytics step still runs.
 */
package app.log

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogFileWriter(private val context: Context) : Timber.DebugTree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Keeps the normal DebugTree output in logcat before the file write.
        super.log(priority, tag, message, t)

        val locale = Locale.getDefault()
        val now = Date()
        // createLogFileName does not use locale or now, so the name is the same on every call for
        // a given device and version.
        val logFileName = "${createLogFileName(locale, now)}.txt"
        // Gives timestamps such as 2024-01-05 09:30:12:045, with milliseconds after a colon.
        val logTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", locale).format(now)
        val level = when (priority) {
            Log.ASSERT -> "A"
            Log.ERROR -> "E"
            Log.WARN -> "W"
            Log.INFO -> "I"
            Log.DEBUG -> "D"
            Log.VERBOSE -> "V"
            else -> ""
        }
        // Null when storage is not mounted or the appLog directory cannot be created, and in that
        // case the entry is dropped.
        val file = getLogFile(logFileName)
        file?.let {
            file.appendText("$logTime /${context.packageName} $level/$tag: $message\n")
        }

        // Called for every priority; CrashlyticsLogger itself filters out VERBOSE, DEBUG and INFO.
        CrashlyticsLogger.recordLog(priority, tag, message, t)
    }

    private fun createLogFileName(locale: Locale, now: Date): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        // Package info is looked up again for every logged message.
        val packageInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionName = packageInfo.versionName
        val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        // Builds names such as Maker_Model_Android13_2.1.0(210).
        return "%s_%s_Android%s_%s(%s)".format(
            manufacturer,
            model,
            androidVersion,
            versionName,
            versionCode,
        )
    }

    private fun getLogFile(logFileName: String): File? {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val directory = File(context.getExternalFilesDir(null), "appLog")
            if (ensureDirectory(directory)) {
                File(directory, logFileName)
            } else {
                null
            }
        } else {
            null
        }
    }

    private fun ensureDirectory(directory: File): Boolean {
        // Returns true when the directory already exists or mkdirs creates it.
        return directory.exists() || directory.mkdirs()
    }

    private companion object
}
