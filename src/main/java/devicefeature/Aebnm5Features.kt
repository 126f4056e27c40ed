/*
 * Describes the AEBNM5 model: a long tap as link type, a double tap as signal type, and two
 * protocol-version entries registered in init, so lookups work right after construction.
 */
package devicefeature

import device.support.DeviceModel
import device.support.ProtocolFeatures
import device.support.TapType

class Aebnm5Features : DeviceFeatures() {

    override val deviceType = DeviceModel.AEBNM5
    override val linkType = TapType.LONG
    override val signalType = TapType.DOUBLE

    init {
        registerFeatures()
    }

    private fun registerFeatures() {
        // supported features per protocol version
        featureTable["0140"] = ProtocolFeatures(
            true,
            true,
            true,
            true,
            true
        )
        // Only the first flag is true for this key; any key not registered here makes getFeature
        // return null.
        featureTable["0000"] = ProtocolFeatures(
            true,
            false,
            false,
            false,
            false
        )
    }
}
