/*
 * Sensor kinds whose codes are distinct single bits (1, 2, 4, 8), so several can be combined into
 * one mask without overlap.
 */
package app.connectivity

enum class SensorType(val code: Int) { ACC(0x01), GYRO(0x02), MAG(0x04), COMPASS(0x08) }
