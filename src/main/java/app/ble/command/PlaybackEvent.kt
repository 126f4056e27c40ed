package app.ble.command

import app.status.CompletionState

/**
 * Sealed, so a when over it is exhaustive with PlaybackFinish alone.
 */
sealed class PlaybackEvent: AppLinkageCommand() {

    // Tells from which app and sends the result code for it in the body
    data class PlaybackFinish(
        val sourceAppId: List<Byte>,        // app which finished
        val playResult: CompletionState,    // how successful was the playback
    ): PlaybackEvent()

}
