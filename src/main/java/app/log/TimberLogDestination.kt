/*
 * Sends records to Timber, tagged with the simple class name of the code that called the writer;
 * install chooses which Timber tree receives them.
 */
package app.log

import android.content.Context
import timber.log.Timber
import java.util.regex.Pattern

class TimberLogDestination : LogDestination() {

    private fun simplifyClassName(element: StackTraceElement): String {
        // Trailing $n groups of anonymous classes are stripped: app.log.Foo$1$2 becomes Foo$1$2,
        // then Foo, while Foo$Inner is kept as is.
        val tag = element.className.substringAfterLast('.')
        val matcher = anonymousSuffixPattern.matcher(tag)

        return if (matcher.find()) {
            matcher.replaceAll("")
        } else {
            tag
        }
    }

    // Index 2 skips this method and the writer that called it
    private fun callerTag(): String {
        val stackTrace = Throwable().stackTrace
        // Throws IllegalStateException when the trace holds two or fewer frames.
        check(stackTrace.size > 2) { "Synthetic stacktrace didn't have enough elements: are you using proguard?" }
        return simplifyClassName(stackTrace[2])
    }

    override fun writeMessage(message: String) {
        val logRecord = LogRecord()
        logRecord.level = LogLevel.Error
        logRecord.message = "\uD83D\uDC1E$message"
        // The record is fresh, so its throwable is null and Timber logs only the prefixed message,
        // at error level.
        Timber.tag(callerTag()).e(logRecord.throwable, logRecord.message)
    }

    override fun writeRecord(record: LogRecord) {
        val tree = Timber.tag(callerTag())
        // Each level maps to the Timber call of the same severity, and the throwable is passed
        // along.
        when (record.level) {
            LogLevel.Verbose -> tree.v(record.throwable, record.message)
            LogLevel.Debug -> tree.d(record.throwable, record.message)
            LogLevel.Info -> tree.i(record.throwable, record.message)
            LogLevel.Warning -> tree.w(record.throwable, record.message)
            LogLevel.Error -> tree.e(record.throwable, record.message)
        }
    }

    fun install(context: Context, isDebug: Boolean, isRelease: Boolean) {
        // Debug or release builds write to LogFileWriter; any other build forwards to
        // CrashlyticsLogger through TimberForwardingTree.
        if (isDebug || isRelease) {
            Timber.plant(LogFileWriter(context))
        } else {
            Timber.plant(TimberForwardingTree)
        }
    }

    private companion object {
        @Deprecated("Synthetic 'Call' class name pattern")
        private val anonymousSuffixPattern = Pattern.compile("(\\$\\d+)+$")
    }
}
