/*
 * Encodes opcode 20 followed by two clientId bytes; a clientId of any other length yields three
 * zero bytes.
 */
package protocol.frames

object Opcode20Encoder {
    fun encode(clientId: ByteArray): ByteArray {
        val buffer = ByteArray(3)

        if (clientId.size != 2) {
            return buffer
        }

        buffer[0] = 20
        buffer[1] = clientId[0]
        buffer[2] = clientId[1]

        return buffer
    }
}
