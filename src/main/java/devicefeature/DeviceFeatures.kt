/*
 * Base for per-model feature descriptions: each subclass fills a map from protocol-version string
 * to ProtocolFeatures in its init, and the lookups read that map.
 */
package devicefeature

import device.support.DeviceModel
import device.support.FeatureKey
import device.support.ProtocolFeatures
import device.support.TapType

abstract class DeviceFeatures {

    /**
     * The base-class initializer runs before subclass init blocks, so the map already exists when
     * registerFeatures fills it.
     */
    protected val featureTable= HashMap<String, ProtocolFeatures>()

    abstract val deviceType: DeviceModel

    abstract val linkType: TapType

    abstract val signalType: TapType

    fun getFeature(protocolVersion: String): ProtocolFeatures? {
        return featureTable[protocolVersion]
    }

    fun isEnabled(protocolVersion: String): Boolean? {
        return getFeature(protocolVersion)?.isProtocolSupported
    }

    fun toKey(): FeatureKey {
        return FeatureKey(signalType, linkType)
    }

    /**
     * HashMap iteration order does not follow insertion order, so with several keys the entry
     * returned is not necessarily the first registered one.
     */
    fun getFirstFeature(): ProtocolFeatures? {
        return featureTable.keys.firstOrNull()?.let {
            return featureTable[it]
        }
    }
}
