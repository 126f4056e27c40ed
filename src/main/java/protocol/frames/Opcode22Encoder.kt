/*
 * Encodes opcode 22 followed by the first two clientId bytes.
 */
package protocol.frames

object Opcode22Encoder {
    fun encode(clientId: ByteArray): ByteArray = byteArrayOf(22, clientId[0], clientId[1])
}
