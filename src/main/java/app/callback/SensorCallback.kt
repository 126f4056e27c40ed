package app.callback

import communication.CommunicationError
import communication.ExtraInfo
import communication.SensorType

/**
 * Items and extras are non-null; only the start error may be null.
 */
interface SensorCallback {
    fun onStart(error: CommunicationError?)
    fun onItem(type: SensorType)
    fun onExtra(extra: ExtraInfo)
}
