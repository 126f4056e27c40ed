/*
 * Raw message base whose bytes property calls the subclass's readBytes on every access, with no
 * caching.
 */
package app.raw

import app.sensor.RawMessage as BaseRawMessage

abstract class BinaryBody(rawData: ByteArray) : BaseRawMessage(rawData) {
    val bytes: ByteArray?
        get() = readBytes()

    abstract fun readBytes(): ByteArray?
}
