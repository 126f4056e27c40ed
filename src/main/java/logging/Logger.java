/*
 * Holds one instance, created when the class loads. Its threshold starts at WARN. Every public
 * method passes a LogLevel and an android.util.Log priority to write, which filters by enum order
 * and, when a throwable is given, appends its stack trace.
 */
package logging;

import android.util.Log;

import settings.LogLevel;

/**
 * Process-wide log of the action-log client. Lines below the set level are dropped; the rest go to
 * the Android log under the caller's tag.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    /**
     * Volatile, so a level set on one thread is seen by logging calls on other threads.
     */
    private volatile LogLevel logLevel = LogLevel.WARN;

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * Static, and it sets the level of the single instance, so it affects every caller.
     */
    public static void setLogLevel(LogLevel level) {
        INSTANCE.logLevel = level;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void verbose(String tag, String message) {
        write(LogLevel.VERBOSE, Log.VERBOSE, tag, message, null);
    }

    public void debug(String tag, String message) {
        write(LogLevel.DEBUG, Log.DEBUG, tag, message, null);
    }

    /**
     * Behaves the same as debug.
     */
    public void log(String tag, String message) {
        write(LogLevel.DEBUG, Log.DEBUG, tag, message, null);
    }

    public void info(String tag, String message) {
        write(LogLevel.INFO, Log.INFO, tag, message, null);
    }

    public void warn(String tag, String message) {
        write(LogLevel.WARN, Log.WARN, tag, message, null);
    }

    public void warn(String tag, String message, Throwable throwable) {
        write(LogLevel.WARN, Log.WARN, tag, message, throwable);
    }

    public void error(String tag, String message) {
        write(LogLevel.ERROR, Log.ERROR, tag, message, null);
    }

    public void error(String tag, String message, Throwable throwable) {
        write(LogLevel.ERROR, Log.ERROR, tag, message, throwable);
    }

    /**
     * Behaves the same as the three-argument error.
     */
    public void logThrowable(String tag, String message, Throwable throwable) {
        write(LogLevel.ERROR, Log.ERROR, tag, message, throwable);
    }

    private void write(LogLevel level, int priority, String tag, String message, Throwable throwable) {
        // Levels are compared by ordinal. With the level at WARN (3), a debug line (1) is dropped
        // and an error line (4) passes. LogLevel has no level above ERROR, so error lines always
        // pass.
        if (level.ordinal() < logLevel.ordinal()) {
            return;
        }
        // The stack trace goes on a new line in the same log entry.
        String text = throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable);
        Log.println(priority, tag, text);
    }
}
