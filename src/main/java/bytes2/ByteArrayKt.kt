/*
 * Byte array helpers: bracketed hex rendering of a nullable array, and a check for whether an
 * array begins with another.
 */
package bytes2

private object HexFormatter {
    /**
     * Negative bytes print as unsigned two-digit hex, so -1 becomes FF.
     */
    fun formatByte(b: Byte) = "%02X".format(b)
}

fun ByteArray?.toHexString(): String? =
    this?.joinToString(prefix = "[", postfix = "]", transform = HexFormatter::formatByte)

fun ByteArray.startsWith(byteArray: ByteArray): Boolean {
    // A prefix longer than the array cannot match, and this check also keeps this[index] in
    // bounds.
    if (byteArray.size > this.size) return false
    byteArray.forEachIndexed { index, byte ->
        if (byte != this[index]) return false
    }
    return true
}
