/*
 * Base for raw debug log messages: subclasses implement readEntry, and createLogEntry turns the
 * node and log bytes into comma-separated hex text.
 */
package frame.codec

import app.bytes.toInt
import app.sensor.RawMessage
import telemetry.DebugLogData

abstract class LogEntryBase(rawData: ByteArray) : RawMessage(rawData) {
    /**
     * Example: bytes 0x0A and 0xFF give "0x0A,0xFF"; %02X prints a negative byte as its two
     * unsigned hex digits, and an empty array gives an empty string.
     */
    private fun toHexString(bytes: ByteArray): String {
        val hexString = mutableListOf<String>()
        bytes.size.let {
            for (cnt in 0 until it) {
                val format: String =
                    String.format("%02X", bytes[cnt])
                "0x$format".let {
                    hexString.add(it)
                }
            }
        }
        return hexString.joinToString(",")
    }

    protected fun createLogEntry(node: ByteArray, length: ByteArray, logdata: ByteArray): DebugLogData =
        DebugLogData(
            node = toHexString(node),
            length = length.toInt(),
            logdata = toHexString(logdata)
        )

    abstract fun readEntry(): DebugLogData?
    fun getEntry(): DebugLogData? {
        return readEntry()
    }
}
