/*
 * Minimum protocol version string that a device model needs.
 */
package device.support

data class DeviceFirmware(val deviceName: DeviceModel, val protocolVersion: String)
