package packetbase

import app.bytes.toInt
import app.bytes.toLong
import app.sensor.RawMessage
import telemetry.CapabilitiesData

/** A control reply that carries the sensor's capabilities (maximum update rate, free memory, session duration). */
abstract class RawPacket(rawData: ByteArray) : RawMessage(rawData) {
    open var data: CapabilitiesData? = null

    protected fun parseCapabilities(maxUpdateRate: ByteArray, freeMemory: ByteArray, maxSessionDuration: ByteArray): CapabilitiesData =
        CapabilitiesData(maxUpdateRate.toInt().toString(), freeMemory.toInt(), maxSessionDuration.toLong().toString())
}
