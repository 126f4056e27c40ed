/*
 * Base for raw messages with an optional mode and payload, where mode and data call the subclass
 * readers on every access.
 */
package app.payload3

import headset.state.InteractionMode
import app.sensor.RawMessage as BaseRawMessage

abstract class ModeRecord(rawData: ByteArray) : BaseRawMessage(rawData) {

    abstract fun readMode(): InteractionMode?
    val mode: InteractionMode? get() = readMode()

    abstract fun readData(): ByteArray?
    val data: ByteArray? get() = readData()
}
