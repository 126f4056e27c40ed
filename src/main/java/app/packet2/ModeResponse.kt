/*
 * Parses an interaction-mode reply. The id from indices 1..2 is exposed by readData, and the byte
 * at index 3 is mapped by parseMode to an InteractionMode that readMode returns.
 */
package app.packet2

import headset.state.InteractionMode
import app.payload3.ModeRecord

class ModeResponse(rawData: ByteArray) : ModeRecord(rawData) {

    companion object

    @set:JvmName("setIdField") private var id: ByteArray? = null
    private var interactionMode: InteractionMode? = null

    override fun readData(): ByteArray? {
        return id
    }

    override fun readMode(): InteractionMode? {
        return interactionMode
    }

    fun parse(): Boolean {
        if (rawData.size < 4) return false

        setId(rawData.sliceArray(1..2))
        val modeByte = rawData[3]
        setMode(parseMode(modeByte))
        return true
    }

    private fun parseMode(modeByte: Byte): InteractionMode {
        // Values 1, 2 and 3 pick the three interaction variants; 0 and every other value,
        // including negative bytes, map to NORMAL, so parseMode never fails.
        return when (modeByte) {
            1.toByte() -> InteractionMode.INTERACTION
            2.toByte() -> InteractionMode.INTERACTION_YES_ONLY
            3.toByte() -> InteractionMode.INTERACTION_NO_ONLY
            else -> InteractionMode.NORMAL
        }
    }

    fun setId(value: ByteArray?) {
        this.id = value
    }

    fun setMode(value: InteractionMode?) {
        this.interactionMode = value
    }
}
