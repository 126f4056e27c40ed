/*
 * Callback for a start notice with an optional CommunicationError, then SensorType items and
 * ConfigState extras.
 */
package app.callback

import types.CommunicationError
import types.ConfigState as ExtraInfo
import app.connectivity.SensorType

interface SensorCallback {
    fun onStart(error: CommunicationError?)
    fun onItem(type: SensorType)
    fun onExtra(extra: ExtraInfo)
}
