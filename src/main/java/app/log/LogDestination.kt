/*
 * Base class for a log sink; log is a plain alias that forwards to writeRecord.
 */
package app.log

abstract class LogDestination {
    abstract fun writeMessage(message: String)
    abstract fun writeRecord(record: LogRecord)
    fun log(record: LogRecord) = writeRecord(record)
}
