package app.sensor3

import android.content.Context

object SensorCache {
    private val sensors = HashMap<String, SensorDevice>()

    /**
     * Returns the cached device for this address, or creates one. A device is cached only when
     * creation succeeds and the address is non-empty, so an empty address gets a fresh device on
     * every call.
     */
    fun getSensor(context: Context, sensorBluetoothAddress: String, clientId: ByteArray): SensorDevice? {
        var sensor: SensorDevice? = null
        synchronized(sensors) {
            if (!sensors.containsKey(sensorBluetoothAddress)) {
                sensor = SensorDevice.create(context, sensorBluetoothAddress, clientId)
                sensor?.let {
                    if (sensorBluetoothAddress.length > 0)
                        sensors[sensorBluetoothAddress] = sensor!!
                }
            } else {
                sensor = sensors[sensorBluetoothAddress]
            }
        }
        return sensor
    }

    /**
     * Drops the cache entry so the next getSensor call creates a new device.
     */
    fun removeSensor(sensorBluetoothAddress: String) {
        synchronized(sensors) {
            sensors.remove(sensorBluetoothAddress)
        }
    }
}
