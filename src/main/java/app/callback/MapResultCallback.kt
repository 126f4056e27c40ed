/*
 * Callback for a start notice with an optional CommunicationError, then a nullable map from
 * SensorType to AxisConfig.
 */
package app.callback

import java.util.HashMap
import types.CommunicationError
import app.connectivity.SensorType
import telemetry.AxisConfig

interface MapResultCallback {

    fun onStart(error: CommunicationError?)

    fun onResult(results: HashMap<SensorType, AxisConfig>?)
}
