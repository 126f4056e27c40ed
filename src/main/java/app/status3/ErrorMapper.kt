/*
 * Translates headset library error types into the app's command, connection and discovery error
 * enums. Each mapper is a stateless lookup, so they can be called in any order.
 */
package app.status3

import app.ble.error.CommandError
import app.ble.error.DiscoverError

object ErrorMapper {

    fun mapResponseError(error: headset.state.ErrorType): CommandError =
        when (error) {
            headset.state.ErrorType.RESPONSE_ERROR -> CommandError.RESPONSE_ERROR
            headset.state.ErrorType.NOTIFY_DATA_INVALID -> CommandError.NOTIFY_DATA_INVALID
            headset.state.ErrorType.COMMAND_SEND_FAILED -> CommandError.COMMAND_SEND_FAILED
            headset.state.ErrorType.RESPONSE_TIMEOUT -> CommandError.RESPONSE_TIMEOUT
        }

    fun mapLibraryError(errorTypeFromLibrary: headset.state.ConnectError): app.ble.error.ConnectError =
        when (errorTypeFromLibrary) {
            headset.state.ConnectError.DISCOVER_SERVICE_ERROR -> app.ble.error.ConnectError.DISCOVER_SERVICE_ERROR
            headset.state.ConnectError.MTU_REQUEST_ERROR -> app.ble.error.ConnectError.MTU_REQUEST_ERROR
            headset.state.ConnectError.CONNECT_FAIL -> app.ble.error.ConnectError.CONNECT_FAIL
            headset.state.ConnectError.CONNECT_TIMEOUT -> app.ble.error.ConnectError.CONNECT_TIMEOUT
            else -> app.ble.error.ConnectError.UNKNOWN_ERROR
        }

    fun mapLibraryConnectError(errorTypeFromLibrary: app.connectivity.DiscoverErrorType): DiscoverError {
        return when (errorTypeFromLibrary) {
            app.connectivity.DiscoverErrorType.DISCOVER_TIMEOUT -> DiscoverError.DISCOVER_TIMEOUT
            app.connectivity.DiscoverErrorType.DISCOVER_ERROR -> DiscoverError.DISCOVER_ERROR
            // This is the only renamed case: the library's BLUETOOTH_DISABLED becomes
            // BLUETOOTH_NOT_ENABLED. Anything unlisted becomes UNKNOWN_ERROR.
            app.connectivity.DiscoverErrorType.BLUETOOTH_DISABLED -> DiscoverError.BLUETOOTH_NOT_ENABLED
            else -> DiscoverError.UNKNOWN_ERROR
        }
    }
}
