/*
 * Decides whether a device with a given protocol version works in a country. checkCompatibility
 * validates the protocol string, looks up the device's features, then checks the per-country block
 * list and the firmware table in that order. It returns the first result that applies.
 */
package device.support

import app.log.Logger
import devicefeature.DeviceFeaturesFactory
import localization.CountryCode

object CompatibilityChecker {
    private val blockedModels = hashMapOf(
        CountryCode.CN to listOf(
            DeviceModel.PHIL_CERT
        )

    )

    private val firmwareRequirements = hashMapOf(
        CountryCode.CN to listOf(
            DeviceFirmware(DeviceModel.AEBNM5, "0140"),
            DeviceFirmware(DeviceModel.Essence5, "0141"),
            DeviceFirmware(DeviceModel.HCTW2, "0150"),
            DeviceFirmware(DeviceModel.PHIL, "0150")
        )

    )


    fun isModelBlocked(country: CountryCode, modelName: DeviceModel): Boolean =
        blockedModels[country]?.contains(modelName) ?: false

    /**
     * The version must be exactly four decimal digits, so the string comparisons in
     * needsFirmwareUpdate order versions the same way numbers would.
     */
    private fun isValidProtocol(version: String): Boolean = Regex("^\\d{4}\$").matches(version)

    /*
     * Returns UNKNOWN_DEVICE for devices that do NOT have a stored feature flag.
     */
    fun checkCompatibility(
        country: CountryCode,
        device: String,
        protocol: String
    ): CompatibilityResult {
        if (!isValidProtocol(protocol)) {
            Logger.error("Invalid protocol format passed to method")
            return CompatibilityResult.INVALID_PROTOCOL
        }

        val features = DeviceFeaturesFactory.createForDevice(device)
            ?: return CompatibilityResult.UNKNOWN_DEVICE

        // The block check runs first. Without it, PHIL_CERT in CN would reach needsFirmwareUpdate,
        // which returns true for a CN device that has no listed requirement.
        return when {
            isModelBlocked(country, features.deviceType) -> {
                Logger.debug("isMDRModelBlockedIn, country = $country, device = ${features.deviceType}")
                CompatibilityResult.NOT_SUPPORTED
            }

            needsFirmwareUpdate(country, features.deviceType, protocol) -> {
                CompatibilityResult.NEEDS_FIRMWARE_UPDATE
            }

            else -> {
                CompatibilityResult.SUPPORTED
            }
        }
    }

    // True when the country has requirements and the protocol is below every one listed for the device
    fun needsFirmwareUpdate(
        country: CountryCode,
        currentDevice: DeviceModel,
        currentProtocol: String
    ): Boolean {
        // Countries missing from the table never need an update. For CN, AEBNM5 at "0139" compares
        // below "0140" and gives true, while Essence5 at "0141" gives false.
        firmwareRequirements[country]?.let { deviceFirmwares ->
            val matchingRequirements = deviceFirmwares.filter { it.deviceName == currentDevice }

            return if (matchingRequirements.isNotEmpty()) {
                matchingRequirements.all { requirement ->
                    currentProtocol < requirement.protocolVersion
                }
            } else {
                // A listed country that has no entry for this device returns true.
                true
            }
        }
        return false
    }
}
