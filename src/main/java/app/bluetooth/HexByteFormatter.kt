package app.bluetooth

/**
 * For byte 0x0F this gives "0F". Negative bytes print as unsigned, so -1 gives "FF".
 */
object HexByteFormatter {

    /**
     * Formats a byte as an uppercase two-char hexadecimal value.
     */
    fun formatByte(byte: Byte) = String.format("%02X", byte)
}
