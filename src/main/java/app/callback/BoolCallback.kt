/*
 * Callback for a start notice with an optional CommunicationError, then a boolean isMapping
 * result.
 */
package app.callback

import types.CommunicationError

interface BoolCallback {

    fun onStart(error: CommunicationError?)

    fun onBool(isMapping: Boolean)
}
