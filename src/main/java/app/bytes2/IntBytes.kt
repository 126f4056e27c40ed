/*
 * Splits an Int into four big-endian bytes, e.g. 258 gives 0, 0, 1, 2.
 */
package app.bytes2

fun Int.toBytes(): ByteArray = byteArrayOf(
    (this ushr 24 and 0xFF).toByte(),
    (this ushr 16 and 0xFF).toByte(),
    (this ushr 8 and 0xFF).toByte(),
    (this and 0xFF).toByte(),
)
