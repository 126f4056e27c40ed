/*
 * Renders bytes as lowercase two-digit hex, so byte -1 becomes "ff" and 5 becomes "05".
 */
package app.bytes2

fun ByteArray.toHexString(): String {
    return joinToString("") { byte ->
        val d = byte.toInt() and 0xFF
        d.toString(16).padStart(2, '0')
    }
}
