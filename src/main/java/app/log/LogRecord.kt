/*
 * Mutable log entry that starts at Verbose with no message or throwable; the setter methods let
 * Logger.writeRecord blocks fill it.
 */
package app.log

class LogRecord {
    var level: LogLevel = LogLevel.Verbose
    var message: String? = null
    var throwable: Throwable? = null

    constructor()

    constructor(level: LogLevel, message: String?) {
        this.level = level
        this.message = message
    }

    fun level(level: LogLevel) { this.level = level }

    fun message(message: String?) { this.message = message }

    companion object
}
