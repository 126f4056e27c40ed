/*
 * Declares a raw message whose single optional payload is also readable as firstData.
 */
package app.packet

import app.sensor.RawMessage as BaseRawMessage

abstract class ReplyPacket(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract var payload: ByteArray?

    val firstData: ByteArray?
        inline get() = payload
}
