/*
 * Turns every call form into a LogRecord and hands it to the single destination held in
 * destinations. Nothing is buffered: while no destination is set, records are dropped. The many
 * aliases differ only in level and in whether the message is a String or a lambda.
 */
package app.log

object Logger {

    fun addDestination(logDestination: LogDestination) {
        // This replaces the destination rather than adding one, so a second call discards the
        // first.
        destinations.value = logDestination
    }

    operator fun plusAssign(logDestination: LogDestination) = addDestination(logDestination)

    /**
     * The record is built even when no destination is set, and is then dropped.
     */
    inline fun addLog(message: String?, level: LogLevel) {
        val record = LogRecord()
        record.level = level
        record.message = message
        destinations.value?.writeRecord(record)
    }

    // The call forms used across the app; each hands on to addLog.
    fun v(message: String?) = addLog(message, LogLevel.Verbose)
    /**
     * The lambda runs before addLog checks for a destination, so it is evaluated even when nothing
     * will be written.
     */
    inline fun v(message: () -> String) = addLog(message(), LogLevel.Verbose)
    fun verbose(message: String?) = v(message)
    fun d(message: String?) = addLog(message, LogLevel.Debug)
    inline fun d(message: () -> String) = addLog(message(), LogLevel.Debug)
    fun debug(message: String?) = d(message)
    inline fun debug(message: () -> String) = d(message)
    /**
     * A null message falls back to the throwable's text; with both null the record has no message.
     */
    fun debug(message: String?, throwable: Throwable?) = writeRecord { level(LogLevel.Debug); message(message ?: throwable?.toString()); this.throwable = throwable }
    fun d(throwable: Throwable) = debug(null, throwable)
    inline fun logD(message: () -> String) = d(message)
    fun logDebug(message: String?) = d(message)
    fun llDebug(message: String?) = d(message)
    fun logcat(message: String?) = d(message)
    fun logAlways(message: String?) = d(message)
    fun logMessage(message: String?) = d(message)
    fun writeMessage(message: String?) = d(message)
    fun log(message: String?) = d(message)
    inline fun log(message: () -> String) = d(message)
    fun log(message: String?, level: LogLevel) = addLog(message, level)
    fun log(level: LogLevel, message: String?) = addLog(message, level)
    inline fun log(level: LogLevel, message: () -> String) = addLog(message(), level)
    fun write(level: LogLevel, message: String?) = addLog(message, level)
    fun post(level: LogLevel, message: String?) = addLog(message, level)
    fun post(message: String?) = d(message)
    fun i(message: String?) = addLog(message, LogLevel.Info)
    fun info(message: String?) = i(message)
    fun w(log: String?) = addLog(log, LogLevel.Warning)
    /**
     * The message is the throwable's toString, and the throwable travels with the record so the
     * destination can print it.
     */
    fun w(throwable: Throwable) = writeRecord { level(LogLevel.Warning); message(throwable.toString()); this.throwable = throwable }
    fun warn(message: String?) = w(message)
    inline fun warn(message: () -> String) = w(message())
    fun warning(message: String?) = w(message)
    fun e(message: String?) = addLog(message, LogLevel.Error)
    inline fun e(message: () -> String) = e(message())
    fun error(message: String?) = e(message)
    inline fun error(message: () -> String) = e(message())

    /**
     * The safe call skips building the record, and so skips the block, when no destination is set;
     * records start at Verbose unless the block sets a level.
     */
    inline fun writeRecord(block: LogRecord.() -> Unit) {
        destinations.value?.writeRecord(LogRecord().apply(block))
    }
}

// Top-level forms of Logger.d { } and Logger.v { }
inline fun logd(message: () -> String) = Logger.d(message)
inline fun logv(message: () -> String) = Logger.v(message)
