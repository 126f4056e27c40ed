package app.callback

import java.util.HashMap
import communication.CommunicationError
import communication.SensorType
import telemetry.AxisConfig

/**
 * Both the start error and the results map may be null.
 */
interface MapResultCallback {

    fun onStart(error: CommunicationError?)

    fun onResult(results: HashMap<SensorType, AxisConfig>?)
}
