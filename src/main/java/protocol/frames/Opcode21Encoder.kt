/*
 * Encodes opcode 21 followed by the first two clientId bytes.
 */
package protocol.frames

object Opcode21Encoder {
    fun encode(clientId: ByteArray): ByteArray = byteArrayOf(21, clientId[0], clientId[1])
}
