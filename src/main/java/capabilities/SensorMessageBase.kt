package capabilities

import app.bytes.toInt
import app.bytes.toLong
import app.sensor.RawMessage
import telemetry.CapabilitiesData

/**
 * A sensor notification that carries the sensor's capabilities: its maximum update rate, free memory
 * and maximum session duration.
 */
abstract class SensorMessageBase(rawData: ByteArray) : RawMessage(rawData) {
    abstract fun getType(): CapabilitiesData?

    protected fun createCapabilities(maxUpdateRate: ByteArray, freeMemory: ByteArray, maxSessionDuration: ByteArray): CapabilitiesData =
        CapabilitiesData(maxUpdateRate.toInt().toString(), freeMemory.toInt(), maxSessionDuration.toLong().toString())
}
