/*
 * Encodes opcode 1 followed by the first two clientId bytes.
 */
package protocol.frames

object ShortIdPacketEncoder {
    fun encode(clientId: ByteArray): ByteArray = byteArrayOf(1, clientId[0], clientId[1])
}
