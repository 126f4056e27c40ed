/*
 * Describes the PHIL_CERT model: a triple tap as link type and a double tap as signal type. Its
 * single protocol-version entry means getFirstFeature always returns that entry.
 */
package devicefeature

import device.support.DeviceModel
import device.support.ProtocolFeatures
import device.support.TapType

class PhilCertFeatures : DeviceFeatures() {

    override val deviceType = DeviceModel.PHIL_CERT
    override val linkType = TapType.TRIPLE
    override val signalType = TapType.DOUBLE

    init {
        registerFeatures()
    }

    private fun registerFeatures() {
        // supported features per protocol version
        featureTable["0120"] = ProtocolFeatures(
            false,
            false,
            isSettingsSupported = false,
            isExtendedSettingsSupported = false
        )
    }
}
