/*
 * Encodes an InteractionMode as a four-byte frame made of opcode 2, the two clientId bytes and a
 * mode byte.
 */
package protocol.frames

import headset.state.InteractionMode

object ModeEncoder {
    /**
     * Modes other than the three listed map to 0.
     */
    private fun modeToByte(mode: InteractionMode): Byte {
        return when (mode) {
            InteractionMode.INTERACTION -> 1
            InteractionMode.INTERACTION_YES_ONLY -> 2
            InteractionMode.INTERACTION_NO_ONLY -> 3
            else -> 0
        }
    }

    fun encodeMode(
        mode: InteractionMode,
        clientId: ByteArray
    ): ByteArray = byteArrayOf(2, clientId[0], clientId[1], modeToByte(mode))
}
