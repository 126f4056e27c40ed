package app.log

/**
 * Level defaults to Verbose; message and throwable may both stay null.
 */
class LogRecord {
    var level: LogLevel = LogLevel.Verbose
    var message: String? = null
    var throwable: Throwable? = null

    companion object
}
