/*
 * Callback that receives each accelerometer sample as an XyzTimestamp value.
 */
package jp.co.draratro.hes.tram1sec

interface AccelSensorListener {
    fun onAccel(accel: XyzTimestamp)
}
