/*
 * Callback for a start notice with an optional CommunicationError, then nullable CapabilitiesData.
 */
package app.callback

import types.CommunicationError
import telemetry.CapabilitiesData

interface ValueCallback {

    fun onStart(error: CommunicationError?)

    fun onValue(value: CapabilitiesData?)
}
