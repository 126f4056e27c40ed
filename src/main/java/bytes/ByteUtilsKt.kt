package bytes

/**
 * Joins bytes as uppercase two-digit hex in brackets, e.g. [0A, FF].
 */
fun ByteArray.toHexString(): String =
        joinToString(prefix = "[", postfix = "]", transform = HexByteFormatter.FORMATTER)


// Packs the bytes big-endian into an Int; leading bytes beyond four are shifted out.
fun ByteArray.toInt(): Int =
    fold(0) { acc: Int, b: Byte -> (acc shl 8) or (b.toInt() and 0xFF) }
