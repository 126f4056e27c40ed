/*
 * Capability flags for a protocol; only protocol support defaults to true.
 */
package device.support

data class ProtocolFeatures(
    val isMultipointSupported: Boolean,
    val isLEAudioSupported: Boolean,
    val isProtocolSupported: Boolean = true,
    val isSettingsSupported: Boolean,
    val isExtendedSettingsSupported: Boolean
)
