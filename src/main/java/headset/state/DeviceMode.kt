/*
 * Headset form factor: headband, or earbuds together with their case.
 */
package headset.state

enum class DeviceMode {
    HEADBAND,
    EARBUDS_WITH_CASE
}
