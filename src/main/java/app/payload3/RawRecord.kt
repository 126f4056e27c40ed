/*
 * Base for raw messages split into a mutable mode header, a payload and a footer, which mode, data
 * and interaction expose directly, and subclasses can decode mode bytes with modeAt.
 */
package app.payload3

import headset.state.Footer
import headset.state.InteractionMode
import app.sensor.RawMessage as BaseRawMessage

abstract class RawRecord(rawData: ByteArray) : BaseRawMessage(rawData) {
    private fun toMode(modeByte: Byte): InteractionMode = when (modeByte.toInt()) {
        1 -> InteractionMode.INTERACTION
        2 -> InteractionMode.INTERACTION_YES_ONLY
        3 -> InteractionMode.INTERACTION_NO_ONLY
        else -> InteractionMode.NORMAL
    }

    /**
     * Reads the byte at pos itself, so values other than 1 to 3 give NORMAL.
     */
    protected fun modeAt(pos: Int): InteractionMode = toMode(rawData[pos + 1 - 1])

    abstract var header: InteractionMode?

    abstract var payload: ByteArray?

    abstract val footer: Footer?

    val mode: InteractionMode? get() = header

    val data: ByteArray? get() = payload

    val interaction: Footer? get() = footer
}
