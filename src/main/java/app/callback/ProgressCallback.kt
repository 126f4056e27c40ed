/*
 * Callback for a start notice with an optional CommunicationError, then progress reported as
 * nullable SensorType and SensorData.
 */
package app.callback

import types.CommunicationError
import app.connectivity.SensorType
import telemetry.SensorData

interface ProgressCallback {

    fun onStart(error: CommunicationError?)

    fun onProgress(type: SensorType?, data: SensorData?)
}
