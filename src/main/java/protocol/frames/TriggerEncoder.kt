/*
 * Encodes opcode 19, two clientId bytes, two targetId bytes, a length byte and then triggerData.
 * If targetId is not exactly two bytes long, it returns an all-zero buffer of the same size.
 */
package protocol.frames

object TriggerEncoder {
    fun encode(
        targetId: ByteArray,
        triggerData: ByteArray,
        clientId: ByteArray
    ): ByteArray {
        val buffer = ByteArray(6 + triggerData.size)

        if (targetId.size != 2) {
            return buffer
        }

        buffer[0] = 19
        buffer[1] = clientId[0]
        buffer[2] = clientId[1]
        buffer[3] = targetId[0]
        buffer[4] = targetId[1]
        buffer[5] = triggerData.size.toByte()

        for (i in 6 until buffer.size) {
            buffer[i] = triggerData[i - 6]
        }

        return buffer
    }
}
