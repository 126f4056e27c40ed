package telemetry

/** One sample of one sensor (AccData, GyroData, MagData, CompassData). */
abstract class SensorData
