/*
 * Accepts a raw message only when its first byte equals one of a fixed set of codes; check and
 * acceptableHeaderByte simply return accepts.
 */
package ble.packet

import app.ble.CommandCallback

object MessageChecker : CommandCallback {
    // First-byte message codes that are accepted
    private var codes: ArrayList<Int> = arrayListOf<Int>(0x01, 0x12,0x10, 0x70, 0x71, 0x72)
    override fun accepts(rawData: ByteArray?): Boolean {
        rawData?.let {
            if(it.isNotEmpty()) {
                for(code in codes) {
                    // Byte is signed, so toInt maps 0x80 and above to negative values; every
                    // listed code is below 0x80, so each compares correctly.
                    if(it[0].toInt() == code)
                        return true
                }
            }
        }
        // Null or empty input lands here and is rejected.
        return false
    }

    fun check(rawData: ByteArray?): Boolean = accepts(rawData)

    fun acceptableHeaderByte(rawData: ByteArray?): Boolean = accepts(rawData)
}
