package device.support

// A model's key assignment, under the names the registry and the feature tables use.
typealias DeviceCategory = device.KeyAssignment
typealias FeatureKey = device.KeyAssignment
