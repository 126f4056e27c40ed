/*
 * Passes BLE library log messages to a single settable LogSink while logging is enabled, which
 * starts off. Incoming messages go at level D and outgoing at level I, both under the SensorLib
 * tag.
 */
package app.sensor3

import app.ble.BleLogger
import headset.state.LogLevel
import app.sensor.log.LogSink

object SensorLogger : BleLogger {
    private var enabled = false
    private var listener: LogSink? = null

    private fun forward(level: LogLevel, tag: String, msg: String) {
        listener?.let { logger -> listener?.let { logger.log(level, tag, msg) } }
    }

    override fun logIncoming(msg: String) {
        if (enabled) {
            forward(LogLevel.D, "SensorLib", msg)
        }
    }

    override fun logOutgoing(msg: String) {
        if (enabled) {
            forward(LogLevel.I, "SensorLib", msg)
        }
    }

    fun setLoggingEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Replaces any earlier sink, so only the latest listener receives messages.
     */
    fun setListener(sensorLoggerListener: LogSink) {
        listener = sensorLoggerListener
    }
}
