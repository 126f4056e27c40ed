package app.bluetooth

import app.sensor.RawMessage as BaseRawMessage

/**
 * Represents a Bluetooth device address.
 */
abstract class DeviceAddress(
    rawData: ByteArray
) : BaseRawMessage(rawData) {

    /**
     * Joins the given bytes as uppercase two-char hexadecimal values separated by a colon ":".
     */
    protected fun formatAddressBytes(bdAddressByte: ByteArray): String {
        // For bytes 0x0A and 0xFF this gives "0A:FF". An empty array gives an empty string.
        return bdAddressByte.joinToString(separator = ":") { HexByteFormatter.formatByte(it) }
    }

    /**
     * The bluetooth device address as a byte array.
     */
    val addressBytes: ByteArray?
        get() = computeAddressBytes()

    /**
     * The bluetooth device address as a String.
     */
    val address: String?
        get() = computeAddress()

    /**
     * The address and addressBytes getters call these on every access and never cache the result.
     */
    abstract fun computeAddress(): String?

    abstract fun computeAddressBytes(): ByteArray?

}
