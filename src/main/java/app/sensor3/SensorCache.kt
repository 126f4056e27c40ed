/*
 * Keeps one SensorDevice per upper-cased Bluetooth address, so repeated getSensor calls share an
 * instance. getSensor creates and stores a sensor on a miss, and removeSensor drops an entry; both
 * hold the map's lock.
 */
package app.sensor3

import android.content.Context
import java.util.Locale

object SensorCache {
    private val sensors = HashMap<String, SensorDevice>()

    fun getSensor(context: Context, sensorBluetoothAddress: String, clientId: ByteArray): SensorDevice? {
        var sensor: SensorDevice? = null
        // Keyed as SensorDevice stores the address, so removeSensor finds the entry.
        val key = sensorBluetoothAddress.uppercase(Locale.ROOT)
        synchronized(sensors) {
            if (!sensors.containsKey(key)) {
                sensor = SensorDevice.create(context, sensorBluetoothAddress, clientId)
                sensor?.let {
                    // A null from create or an empty address leaves the map unchanged, so the next
                    // call creates a sensor again.
                    if (key.length > 0)
                        sensors[key] = sensor!!
                }
            } else {
                sensor = sensors[key]
            }
        }
        return sensor
    }

    fun removeSensor(sensorBluetoothAddress: String) {
        synchronized(sensors) {
            sensors.remove(sensorBluetoothAddress)
        }
    }
}
