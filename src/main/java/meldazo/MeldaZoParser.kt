/*
 * Raw message base whose entries getter calls buildEntries on every read, so nothing is cached
 * here.
 */
package meldazo

import app.sensor.RawMessage
import app.connectivity.SensorType
import telemetry.SensorData
import java.util.HashMap

abstract class MeldaZoParser(rawData: ByteArray) : RawMessage(rawData) {
    abstract fun buildEntries(): HashMap<SensorType, SensorData>
    val entries: HashMap<SensorType, SensorData>
        get() {
            return buildEntries()
        }
}
