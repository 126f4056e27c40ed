/*
 * Encodes a four-byte frame: opcode 8, two clientId bytes, then 1 if enable is true, otherwise 0.
 */
package protocol.frames

object FlagEncoder {
    fun encode(clientId: ByteArray, enable: Boolean): ByteArray {
        return byteArrayOf(
            8,
            clientId[0],
            clientId[1],
            (if (enable) 1 else 0).toByte()
        )
    }
}
