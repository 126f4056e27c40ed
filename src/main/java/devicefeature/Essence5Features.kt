/*
 * Describes the Essence5 model: a long tap as link type, a double tap as signal type, and two
 * protocol-version entries registered in init.
 */
package devicefeature

import device.support.DeviceModel
import device.support.ProtocolFeatures
import device.support.TapType

class Essence5Features : DeviceFeatures() {

    override val deviceType = DeviceModel.Essence5
    override val linkType = TapType.LONG
    override val signalType = TapType.DOUBLE

    init {
        registerFeatures()
    }

    private fun registerFeatures() {
        // supported features per protocol version
        featureTable["0141"] = ProtocolFeatures(
            true,
            true,
            isSettingsSupported = true,
            isExtendedSettingsSupported = true
        )
        // This entry is the same as the one above except that extended settings are not supported.
        featureTable["0140"] = ProtocolFeatures(
            true,
            true,
            isSettingsSupported = true,
            isExtendedSettingsSupported = false
        )
    }
}
