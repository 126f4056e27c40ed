/*
 * Describes the HCTW2 model: a long tap as link type, a double tap as signal type, and six
 * protocol-version entries registered in init, each with equal or fewer flags set than the one
 * before.
 */
package devicefeature

import device.support.DeviceModel
import device.support.ProtocolFeatures
import device.support.TapType

class Hctw2Features : DeviceFeatures() {

    override val deviceType = DeviceModel.HCTW2
    override val linkType = TapType.LONG
    override val signalType = TapType.DOUBLE

    init {
        registerFeatures()
    }

    private fun registerFeatures() {
        // supported features per protocol version
        featureTable["0150"] = ProtocolFeatures(
            true,
            true,
            isSettingsSupported = true,
            isExtendedSettingsSupported = true
        )
        // This entry is the same as the first except that extended settings are off.
        featureTable["0131"] = ProtocolFeatures(
            true,
            true,
            isSettingsSupported = true,
            isExtendedSettingsSupported = false
        )
        // Compared with the entry above, the second positional flag is also false.
        featureTable["0130"] = ProtocolFeatures(
            true,
            false,
            isSettingsSupported = true,
            isExtendedSettingsSupported = false
        )
        // Every flag passed is false for this key and the two below, yet they are still
        // registered, so getFeature returns an object for them instead of null.
        featureTable["0121"] = ProtocolFeatures(
            false,
            false,
            isSettingsSupported = false,
            isExtendedSettingsSupported = false
        )
        featureTable["0120"] = ProtocolFeatures(
            false,
            false,
            isSettingsSupported = false,
            isExtendedSettingsSupported = false
        )
        featureTable["0100"] = ProtocolFeatures(
            false,
            false,
            isSettingsSupported = false,
            isExtendedSettingsSupported = false
        )
    }
}
