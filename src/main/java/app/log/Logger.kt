package app.log

object Logger {

    fun addDestination(logDestination: LogDestination) {
        destinations.d(logDestination)
    }

    /**
     * Because this is inline, writeRecord is called from the caller's own frame, which callerTag
     * then reads as the tag.
     */
    inline fun addLog(message: String?, level: LogLevel) {
        val record = LogRecord()
        record.level = level
        record.message = message
        destinations.c()?.writeRecord(record)
    }
}
