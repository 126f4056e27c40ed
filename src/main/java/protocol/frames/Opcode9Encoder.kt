/*
 * Encodes opcode 9 followed by the first two clientId bytes.
 */
package protocol.frames

object Opcode9Encoder {
    fun encode(clientId: ByteArray): ByteArray = byteArrayOf(9, clientId[0], clientId[1])
}
