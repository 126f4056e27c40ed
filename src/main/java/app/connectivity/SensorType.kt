package app.connectivity

/**
 * Entry order fixes the ordinals; reordering changes any stored ordinal.
 */
enum class SensorType { ACC, GYRO, MAG, COMPASS }
