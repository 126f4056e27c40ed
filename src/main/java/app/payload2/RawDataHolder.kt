/*
 * Subclasses supply computeBytes; bytes calls it again on every read and keeps nothing.
 */
package app.payload2

import app.sensor.RawMessage as BaseRawMessage

abstract class RawDataHolder(rawData: ByteArray) : BaseRawMessage(rawData) {
    abstract fun computeBytes(): ByteArray?
    val bytes: ByteArray? get() = computeBytes()
}
