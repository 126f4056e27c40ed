/*
 * Defines the playback commands as data classes under AppLinkageCommand, so each compares by
 * value; app ids are byte lists rather than arrays, so equality also covers their contents.
 */
package app.ble.command

import app.status.Availability
import app.status.Priority

sealed class PlaybackMessage : AppLinkageCommand() {

    data class FinishPlay(val sessionId: Byte) : PlaybackMessage()

    data class RequestPlay(
        val sourceAppId: List<Byte>,
        val targetAppId: List<Byte>,
        val priority: Priority,
        val ttl: Int
    ) : PlaybackMessage()

    data class StatusUpdate(
        val sourceAppId: List<Byte>,
        val targetAppId: List<Byte>,
        val userStatus: Availability
    ) : PlaybackMessage()
}
