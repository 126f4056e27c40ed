/*
 * Contract for an accelerometer source with observer registration and start/stop control.
 */
package jp.co.draratro.hes.tram1sec

interface AccelSensorInterface {
    fun registerObserver(observer: AccelSensorListener)
    fun unregisterObserver(observer: AccelSensorListener)
    fun start()
    fun stop()
}
