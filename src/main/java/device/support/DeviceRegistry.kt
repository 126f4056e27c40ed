/*
 * Looks up device features by name through a one-entry cache. It also answers whether a named
 * device and protocol version are supported, and a settings switch can bypass that check.
 */
package device.support

import app.config.SettingKey
import app.config.SettingsReader
import app.config.builder.FeatureFlagsFactory
import devicefeature.DeviceFeatures
import devicefeature.DeviceFeaturesFactory

object DeviceRegistry {
    private val hexCodePattern = "[0-9a-fA-F]{4}".toRegex()
    /**
     * The feature-flag settings are built on first read, and only isDeviceSupported reads them.
     */
    private val featureConfigLazy = lazy { FeatureFlagsFactory().build() }
    private val featureConfig: SettingsReader by featureConfigLazy

    /**
     * Holds the most recent successful lookup. A different name replaces it, and a failed lookup
     * sets it to null.
     */
    private var lastLookup: Pair<String, DeviceFeatures>? = null

    fun findDevice(deviceName: String): DeviceFeatures? {
        lastLookup?.let { (cachedKey, cachedFeatures) ->
            return if (deviceName == cachedKey) cachedFeatures
            else {
                val deviceFeatures = DeviceFeaturesFactory.createForDevice(deviceName)
                lastLookup = deviceFeatures?.let { deviceName to it }
                deviceFeatures
            }
        }

        val deviceFeatures = DeviceFeaturesFactory.createForDevice(deviceName)
        lastLookup = deviceFeatures?.let { deviceName to it }

        return deviceFeatures
    }

    fun getDeviceCategory(deviceName: String): DeviceCategory? =
        findDevice(deviceName)?.toKey()

    fun getProtocolFeatures(deviceName: String): ProtocolFeatures? =
        findDevice(deviceName)?.getFirstFeature()

    fun isDeviceSupported(deviceName: String, protocolVersion: String): Boolean? {
        // When the deny-list override is on, any name and version pass without further checks.
        if (featureConfig.getBoolean(SettingKey.IgnoreModelDenyListEnabled, false)) {
            return true
        }

        val isWhitelistedDeviceName =
            DeviceModel.values().any { it.codeName == deviceName || it.commercialName == deviceName }
        // Returns false for a name that matches no DeviceModel code or commercial name, and null
        // for a protocol that is not four hex digits, such as "014". Otherwise it returns the
        // device's isEnabled answer, or null if the device is unknown.
        return if (!isWhitelistedDeviceName) {
            false
        } else if (!isValidProtocolVersion(protocolVersion)) {
            null
        } else {
            return findDevice(deviceName)?.isEnabled(protocolVersion)
        }
    }

    fun isValidProtocolVersion(protocolVersion: String) =
        hexCodePattern.matches(protocolVersion)
}
