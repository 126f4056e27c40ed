package callback

import headset.state.ConnectError
import headset.state.ConnectStage
import headset.state.ErrorType

/**
 * Hears how an AutoPlayService link goes: connected, the stage of a disconnect, connect errors and
 * command errors.
 */
interface ConnectionCallback {
    fun onConnected()

    fun onConnectStage(stage: ConnectStage)

    fun onConnectError(error: ConnectError, code: Int)

    fun onEvent(error: ConnectError, code: Int)

    fun onError(error: ErrorType)
}
