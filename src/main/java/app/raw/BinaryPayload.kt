/*
 * Raw message base exposing two byte sections. Each property calls its abstract reader on every
 * access without caching, and either may be null.
 */
package app.raw

import app.sensor.RawMessage as BaseRawMessage

abstract class BinaryPayload(rawData: ByteArray) : BaseRawMessage(rawData) {
    val primaryBytes: ByteArray?
        get() = readPrimaryBytes()

    val secondaryBytes: ByteArray?
        get() = readSecondaryBytes()

    abstract fun readPrimaryBytes(): ByteArray?

    abstract fun readSecondaryBytes(): ByteArray?
}
