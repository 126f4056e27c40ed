/*
 * Callback for a start notice with an optional CommunicationError, then a nullable version string.
 */
package app.callback

import types.CommunicationError

interface StringCallback {

    fun onStart(error: CommunicationError?)

    fun onString(version: String?)
}
