package bytes2

private object HexFormatter {
    fun formatByte(b: Byte) = "%02X".format(b)
}

/**
 * Null gives null; each byte becomes two uppercase hex digits, e.g. [0A, FF].
 */
fun ByteArray?.toHexString(): String? =
    this?.joinToString(prefix = "[", postfix = "]", transform = HexFormatter::formatByte)

fun ByteArray.startsWith(byteArray: ByteArray): Boolean {
    this.forEachIndexed { index, byte ->
        if (byte != byteArray[index]) return false
    }
    return true
}
