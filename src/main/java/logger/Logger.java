package logger;

import android.util.Log;

import logcore.OutputLevel;

/**
 * Base of the client's internal loggers: plain and formatted lines to the Android log, filtered by
 * the output level (WARN until set).
 */
public class Logger {
    private volatile OutputLevel level = OutputLevel.WARN;

    protected Logger() {
    }

    public void setLogLevel(OutputLevel level) {
        this.level = level;
    }

    public void info(String tag, String message) {
        write(OutputLevel.INFO, Log.INFO, tag, message);
    }

    public void infoFormat(String tag, String format, Object... args) {
        write(OutputLevel.INFO, Log.INFO, tag, String.format(format, args));
    }

    public void error(String tag, String message) {
        write(OutputLevel.ERROR, Log.ERROR, tag, message);
    }

    public void errorFormat(String tag, String format, Object... args) {
        write(OutputLevel.ERROR, Log.ERROR, tag, String.format(format, args));
    }

    /**
     * Short description of a failure.
     */
    public void logSummary(String tag, String message) {
        write(OutputLevel.ERROR, Log.ERROR, tag, message);
    }

    /**
     * The details of a failure, for debugging.
     */
    public void logDetails(String tag, String format, Object... args) {
        write(OutputLevel.DEBUG, Log.DEBUG, tag, String.format(format, args));
    }

    public void logMessage(String tag, String format, Object... args) {
        write(OutputLevel.ERROR, Log.ERROR, tag, String.format(format, args));
    }

    private void write(OutputLevel at, int priority, String tag, String message) {
        if (level == OutputLevel.SILENT || at.ordinal() < level.ordinal()) {
            return;
        }
        Log.println(priority, tag, message);
    }
}
