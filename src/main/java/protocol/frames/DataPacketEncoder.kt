/*
 * Builds a frame of opcode byte 4, the first two clientId bytes, and then the whole payload copied
 * after them.
 */
package protocol.frames

object DataPacketEncoder {
    fun encode(clientId: ByteArray, payload: ByteArray): ByteArray {
        val buffer = ByteArray(3 + payload.size)
        buffer[0] = 4
        buffer[1] = clientId[0]
        buffer[2] = clientId[1]
        for (i in 3 until buffer.size) {
            buffer[i] = payload[i - 3]
        }
        return buffer
    }
}
