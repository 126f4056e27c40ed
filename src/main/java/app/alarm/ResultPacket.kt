package app.alarm

import app.sensor.RawMessage as BaseRawMessage

/** A reply that gives a result byte and the alarm settings under the client id. */
abstract class ResultPacket(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract val idBytes: ByteArray?
}
