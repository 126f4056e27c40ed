package app.ble

/** Receives the link's log lines: what came from the device and what was sent to it. */
interface BleLogger {
    fun logIncoming(msg: String)
    fun logOutgoing(msg: String)
}
