/*
 * Wraps raw bytes as a message whose payload each subclass extracts through readPayload.
 */
package packet2

import app.sensor.RawMessage as BaseRawMessage

abstract class RawPacket(rawData: ByteArray) : BaseRawMessage(rawData) {
    fun getPayload() : ByteArray? {
        return readPayload()
    }

    abstract fun readPayload() : ByteArray?
}
