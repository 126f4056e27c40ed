/*
 * Forwards BLE log lines to an optional listener under the tag AutoPlayLib, but only while enabled
 * is set; incoming text is logged at level D and outgoing text at level I.
 */
package app.autoplay

import headset.state.LogLevel
import app.sensor.log.LogSink as LogListener
import app.ble.BleLogger

internal object AutoPlayLogger : BleLogger {
    private var enabled = false
    private var listener: LogListener? = null
    private fun emit(level: LogLevel, tag: String, msg: String) {
        listener?.let {
            listener?.log(level, tag, msg)
        }
    }
    override fun logIncoming(msg: String) { if (enabled) emit(LogLevel.D, "AutoPlayLib", msg) }
    override fun logOutgoing(msg: String) { if (enabled) emit(LogLevel.I, "AutoPlayLib", msg) }
}
