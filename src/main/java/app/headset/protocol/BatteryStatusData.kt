/*
 * Holds one battery report: a DeviceMode plus integer statuses for the headband, each earbud and
 * the case.
 */
package app.headset.protocol

import headset.state.DeviceMode

data class BatteryStatusData(
    val batteryType: DeviceMode,
    val batteryStatusHeadband: Int,
    val batteryStatusEarbudsL: Int,
    val batteryStatusEarbudsR: Int,
    val batteryStatusEarbudsCase: Int,
)
