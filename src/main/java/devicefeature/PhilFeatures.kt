/*
 * Describes the PHIL model: a triple tap as link type and a double tap as signal type. Its four
 * protocol-version entries are registered in init.
 */
package devicefeature

import device.support.DeviceModel
import device.support.ProtocolFeatures
import device.support.TapType

class PhilFeatures : DeviceFeatures() {

    override val deviceType = DeviceModel.PHIL
    override val linkType = TapType.TRIPLE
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
        featureTable["0131"] = ProtocolFeatures(
            true,
            true,
            isSettingsSupported = true,
            isExtendedSettingsSupported = false
        )
        featureTable["0130"] = ProtocolFeatures(
            true,
            false,
            isSettingsSupported = true,
            isExtendedSettingsSupported = false
        )
        // Every flag passed is false for this key, but it is still registered, so getFeature
        // returns an object for it rather than null.
        featureTable["0120"] = ProtocolFeatures(
            false,
            false,
            isSettingsSupported = false,
            isExtendedSettingsSupported = false
        )
    }
}
