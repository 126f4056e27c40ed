/*
 * Formats each byte as two uppercase hex digits for toHexString.
 */
package bytes

internal object HexByteFormatter {
    val FORMATTER: (Byte) -> CharSequence = ::formatByte

    private fun formatByte(b: Byte): CharSequence {
        return "%02X".format(b)
    }
}
