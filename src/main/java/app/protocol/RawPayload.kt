package app.protocol

import app.sensor.RawMessage as BaseRawMessage

abstract class RawPayload(rawData: ByteArray) : BaseRawMessage(rawData) {
    /**
     * Each read of bytes calls this again, so the encoding is never cached.
     */
    abstract fun encodeBytes(): ByteArray?

    // Serialized form of this payload, as produced by encodeBytes()
    val bytes: ByteArray?
        get() = encodeBytes()
}
