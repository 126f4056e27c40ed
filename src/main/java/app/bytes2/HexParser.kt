/*
 * Parses hex text two characters at a time into bytes, e.g. "0aff" gives 10 and -1.
 */
package app.bytes2

fun String.parseHex(): ByteArray =
    chunked(2).map { it.toInt(16).toByte() }.toByteArray()
