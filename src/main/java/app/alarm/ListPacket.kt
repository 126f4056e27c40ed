package app.alarm

import app.sensor.RawMessage as BaseRawMessage

/** A reply that lists alarm settings under the client id. */
abstract class ListPacket(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract val idBytes: ByteArray?
}
