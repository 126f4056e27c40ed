package app.ble

/** Tells the link which notified frames are replies to a sent command. */
interface CommandCallback {
    fun accepts(rawData: ByteArray?): Boolean
}
