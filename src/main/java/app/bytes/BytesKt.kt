package app.bytes

/**
 * ex.
 * data = [0xF2, 0xC5] -> data.hexToShort() = -3387
 */
fun ByteArray.hexToShort(): Int =
    StringBuffer().apply { this@hexToShort.forEach { i -> append(String.format("%02X", i)) } }
        .toString().toInt(16).toShort().toInt()

/** ex. [0x1A, 0x2B] -> "[1A, 2B]" */
fun ByteArray.toHexString(): String = joinToString(prefix = "[", postfix = "]", transform = { String.format("%02X", it) })

/** ex. [0x12, 0x34] -> 0x1234 */
fun ByteArray.toInt(): Int {
    var result = 0
    for (index in indices) {
        // toUByte stops 0xFF sign-extending to -1; past four bytes the earliest are shifted out,
        // and an empty array gives 0.
        result = (result shl 8) or (getOrNull(index) ?: 0.toByte()).toUByte().toInt()
    }
    return result
}

/** ex. [0x12, 0x34] -> 0x1234 */
fun ByteArray.toLong(): Long {
    var result = 0L
    for (b in this) {
        // Past eight bytes, only the last eight survive the shifts.
        result = (result shl 8) or b.toUByte().toLong()
    }
    return result
}
