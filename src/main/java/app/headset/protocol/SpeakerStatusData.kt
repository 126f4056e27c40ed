/*
 * Wraps a single speaker status snapshot, so equality and copy work through that one field.
 */
package app.headset.protocol

data class SpeakerStatusData(
    val speakerStatus: SpeakerStatus
)
