/*
 * Turns a device name into a new features object for its model, or null when no model matches.
 * Each model matches on either its code name or its commercial name, compared exactly with ==. The
 * branches are checked in order and the first match wins.
 */
package devicefeature

import device.support.DeviceModel

object DeviceFeaturesFactory {

    fun createForDevice(deviceName: String): DeviceFeatures? {
        // A fresh instance is built on each call, so callers do not share one feature table.
        return when {
            (deviceName == DeviceModel.PHIL.codeName || deviceName == DeviceModel.PHIL.commercialName) -> {
                PhilFeatures()
            }
            (deviceName == DeviceModel.HCTW2.codeName || deviceName == DeviceModel.HCTW2.commercialName) -> {
                Hctw2Features()
            }
            (deviceName == DeviceModel.AEBNM5.codeName || deviceName == DeviceModel.AEBNM5.commercialName) -> {
                Aebnm5Features()
            }
            (deviceName == DeviceModel.PHIL_CERT.codeName || deviceName == DeviceModel.PHIL_CERT.commercialName) -> {
                PhilCertFeatures()
            }
            (deviceName == DeviceModel.Essence5.codeName || deviceName == DeviceModel.Essence5.commercialName) -> {
                Essence5Features()
            }
            else -> null
        }
    }
}
