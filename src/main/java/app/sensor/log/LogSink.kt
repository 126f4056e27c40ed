package app.sensor.log

import headset.state.LogLevel as LogType

/**
 * The default body discards every message, so implementers override only what they need.
 */
interface LogSink {
    // Ignores the message unless overridden
    fun log(logType: LogType, tag: String, msg: String) {
    }
}
