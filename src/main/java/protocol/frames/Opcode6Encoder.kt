/*
 * Encodes opcode 6 followed by the first two clientId bytes.
 */
package protocol.frames

object Opcode6Encoder {
    fun encode(clientId: ByteArray): ByteArray = byteArrayOf(6, clientId[0], clientId[1])
}
